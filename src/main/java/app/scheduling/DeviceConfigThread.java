/*
 * Runs on its own thread to send a "getconfig" task to the given camera, addressed by the device's
 * host and id.
 */
package app.scheduling;

import app.core2.CameraDevice;
import app.pelvilor.util.PelvilorUtils;

public final class DeviceConfigThread extends Thread {

    public final CameraDevice device;

    public DeviceConfigThread(CameraDevice device) {
        this.device = device;
    }

    @Override
    public final void run() {
        PelvilorUtils.sendCameraTask(device.host, device.deviceId, "getconfig");
    }
}
