/*
 * Opens a connection through DeviceSetup.createConnection and sends a GET with an empty path,
 * routing the response to a CallbackRouter bound to that DeviceSetup. An unresolvable host sets
 * status OFFLINE instead.
 */
package app.setup;

import java.net.UnknownHostException;

import app.callbacks.CallbackRouter;
import app.devicesetup.HttpClient;

public final class OfflineCheckThread extends Thread {

    public final DeviceSetup device;

    public OfflineCheckThread(DeviceSetup device) {
        this.device = device;
    }

    @Override
    public final void run() {
        DeviceSetup device = this.device;
        try {
            final HttpClient connection = device.createConnection();
            CallbackRouter callback = new CallbackRouter(6, device);
            connection.sendRequest("GET", "", null, null, callback);
        } catch (UnknownHostException e) {
            final String tag = device.tag;
            e.toString();
            device.listener.setStatus("OFFLINE");
        }
    }
}
