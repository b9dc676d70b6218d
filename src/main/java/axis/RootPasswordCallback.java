package axis;

import java.net.InetAddress;
import java.util.ArrayList;

import app.devicesetup.ResponseHandler;
import app.device.tasks.DownloadSuccessCallback;

/**
 * Reply to the first rootpwdsetvalue.cgi request sent to one of the camera's addresses. An
 * answering address becomes the device's routerAddress and the check goes on through next
 * (kind 9: the request again, whose reply decides between login and the password prompt); a
 * silent address hands over to the following one in the device's address list, and when none is
 * left the probe is reported as failed.
 */
public final class RootPasswordCallback implements ResponseHandler {
    public final AxisAuthenticator axisAuthenticator;
    public final DownloadSuccessCallback next;
    public final InetAddress address;

    public RootPasswordCallback(AxisAuthenticator axisAuthenticator, DownloadSuccessCallback next, InetAddress address) {
        this.axisAuthenticator = axisAuthenticator;
        this.next = next;
        this.address = address;
    }

    @Override // app.devicesetup.ResponseHandler
    public final void onResponse(String str) {
        // HttpClient reports an address that takes no connection as CONNECTION_ERROR
        if (str != null && !str.isEmpty() && !str.equals("CONNECTION_ERROR")) {
            axisAuthenticator.device.routerAddress = address;
            next.onAddressResolved();
            return;
        }
        ArrayList addressList = axisAuthenticator.device.addressList;
        int index = addressList.indexOf(address) + 1;
        if (index > 0 && index < addressList.size()) {
            InetAddress nextAddress = (InetAddress) addressList.get(index);
            axisAuthenticator.device.routerAddress = nextAddress;
            axisAuthenticator.newRequest().sendRequest("GET", "/axis-cgi/rootpwdsetvalue.cgi", null, null, new RootPasswordCallback(axisAuthenticator, next, nextAddress));
            return;
        }
        if (axisAuthenticator.callback != null) {
            axisAuthenticator.handleResponse(axisAuthenticator.callback, str);
        }
    }
}
