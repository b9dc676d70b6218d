/*
 * Background thread that builds a Hikvision recorder CameraDevice from the typed fields and probes
 * it. It parses the port, resolves the host name to an InetAddress, then calls probeDevice with a
 * HikvisionLoginCallback that continues with login and channel discovery. Running off the UI
 * thread keeps the blocking name lookup from stalling the form.
 */
package app.evvinor.fragments;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.pelvilor.manythingviewer.R;

import app.camera3.CameraDevice;
import app.device.tasks.TaskRunnable;
import app.ui.handlers.BaseActivity;

public final class HikvisionConnectThread extends Thread {

    public final AddDvrViaIpFragment fragment;
    public final String ipAddress;
    public final String password;
    public final String port;
    public final String username;

    /**
     * Parameter order is IP, username, password, port, as ClickHandler passes them.
     */
    public HikvisionConnectThread(AddDvrViaIpFragment fragment, String s, String s2, String s1, String s3) {
        this.fragment = fragment;
        ipAddress = s;
        username = s2;
        password = s1;
        port = s3;
    }

    @Override
    public final void run() {
        CameraDevice camera3 = new CameraDevice();
        camera3.deviceType = "XVR";
        camera3.manufacturer = "HIKVISION";
        camera3.hostAddress = ipAddress;
        camera3.ipv4Address = ipAddress;
        camera3.username = username;
        camera3.password = password;
        // A non-numeric port ends the thread before any probe; the button is set back so the
        // form can be corrected.
        try {
            // The same number serves as both the device port and the HTTP port.
            camera3.port = Integer.parseInt(port);
            camera3.httpPort = Integer.parseInt(port);
        } catch (NumberFormatException numberformatexception) {
            fragment.showToast(fragment.getStringSafe(R.string.please_complete_all_fields));
            fragment.getInstallationActivity().runOnUiThread(new TaskRunnable(8, new HikvisionLoginCallback(fragment, camera3)));
            return;
        }
        try {
            // A failed lookup is ignored and leaves routerAddress unset on the new device; the
            // probe still runs.
            camera3.routerAddress = InetAddress.getByName(camera3.hostAddress);
        } catch (UnknownHostException unknownhostexception) {
        }
        camera3.probeDevice((BaseActivity) fragment.getActivity(), new HikvisionLoginCallback(fragment, camera3));
    }

}
