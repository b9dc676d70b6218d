/*
 * Probes the camera's known addresses one at a time with GET /SDK/activateStatus until one replies
 * OK, then notifies the AddressListener. After each failure it moves routerAddress to the next
 * entry of addressList and sends a new probe, using a fresh HttpClient with a 2000 ms timeout and
 * a new IpFallbackCallback. When the last address fails, it reports every address it tried and
 * shows a network problem dialog.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import java.net.InetAddress;
import java.util.ArrayList;

import app.core.MiscHelpers;
import app.camera3.CameraDevice;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public final class IpFallbackCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final CameraSetupTask.AddressListener deviceCallback;

    public final InetAddress address;

    public IpFallbackCallback(CameraSetupTask d, CameraSetupTask.AddressListener l, InetAddress ad) {
        this.device = d;
        this.deviceCallback = l;
        this.address = ad;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            this.deviceCallback.onAddressResolved();
        } else {
            CameraDevice camera = owner.device;
            // indexOf returns -1 when the address is not in the list, so in that case the next try
            // starts at index 0.
            int idx = camera.addressList.indexOf(this.address);

            // Try the next known address of the camera
            if (idx < camera.addressList.size() - 1) {
                owner.logInfo("Failed to connect to: [" + camera.routerAddress + "]");
                InetAddress nextAddress = (InetAddress) camera.addressList.get(idx + 1);
                camera.routerAddress = nextAddress;
                HttpClient client = new HttpClient(camera);
                client.timeout = 2000;
                client.sendRequest("GET", "/SDK/activateStatus", null, null, new IpFallbackCallback(owner, this.deviceCallback, nextAddress));
                return;
            }

            StringBuilder builder = new StringBuilder().append("Unable to connect. Tested IPs:");
            ArrayList<InetAddress> addresses = camera.addressList;

            String testedIps = "";
            // Each address is appended as " [ip]", so two addresses produce "Unable to connect.
            // Tested IPs: [first] [second]".
            if (addresses != null && addresses.size() > 0) {
                for (final InetAddress ip : addresses) {
                    String updated = MiscHelpers.concatBuilder(testedIps, " [").append(ip.getHostAddress()).append("]").toString();
                    testedIps = updated;
                }
            }

            // handleError is called with true here, while the other failure paths in these
            // callbacks pass false.
            owner.handleError(builder.append(testedIps).toString(), true);
            BaseActivity context = owner.context;
            context.showErrorDialog(0, PelvilorUtils.getTranslatedString(context, R.string.network_problem), "This network might be blocking IPv6. Try enabling DHCP on the camera and try again (you'll need to login to the camera to do this). If that doesn't work please speak to your network administrator.");

        }

    }
}
