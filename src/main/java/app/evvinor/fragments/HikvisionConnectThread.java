package app.evvinor.fragments;

import java.net.InetAddress;
import java.net.UnknownHostException;

import app.camera3.CameraDevice;
import app.ui.handlers.BaseActivity;

/**
 * Builds a Hikvision DVR device from the form and probes it on a background thread.
 */
public final class HikvisionConnectThread extends Thread {

    public final AddDvrViaIpFragment fragment;
    public final String ipAddress;
    public final String password;
    public final String port;
    public final String username;

    /**
     * Arguments are ip, username, password, port, in that order despite the parameter names.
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
        // Throws NumberFormatException for a non-numeric port, ending the thread before any probe.
        camera3.port = Integer.parseInt(port);
        camera3.httpPort = Integer.parseInt(port);
        try {
            // Name resolution is blocking, hence this thread; on failure routerAddress stays unset
            // and the probe still runs.
            camera3.routerAddress = InetAddress.getByName(camera3.hostAddress);
        } catch (UnknownHostException unknownhostexception) {
        }
        int i = AddDvrViaIpFragment.DEFAULT_INDEX;
        camera3.probeDevice((BaseActivity) fragment.getActivity(), new HikvisionLoginCallback(fragment, camera3));
    }

}
