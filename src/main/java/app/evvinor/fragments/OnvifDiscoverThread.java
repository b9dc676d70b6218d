/*
 * Background thread that looks up an ONVIF device at the typed IP address and starts its login. It
 * builds the device from the device_service URL, fills in the credentials, and also the IPv4
 * address when PelvilorUtils.hasValidHost accepts it, then probes the device with an
 * OnvifLoginCallback. If no device is built, it logs the no-channels event, shows a toast and
 * posts DialogUpdateTask 7 to the UI thread.
 */
package app.evvinor.fragments;

import app.core2.AnalyticsLogger;
import app.onvif.DeviceFactory;
import app.onvif.OnvifCamera;
import app.tasks.DialogUpdateTask;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

public final class OnvifDiscoverThread extends Thread {

    public final AddOnvifViaIpFragment fragment;
    public final String ipAddress;
    public final String password;
    public final String username;

    public OnvifDiscoverThread(AddOnvifViaIpFragment fragment, String s, String s2, String s1) {
        this.fragment = fragment;
        ipAddress = s;
        username = s2;
        password = s1;
    }

    @Override
    public final void run() {
        // The typed address becomes the host part of an HTTP URL with path /onvif/device_service,
        // so text typed as host:port keeps its port in the URL.
        OnvifCamera onvifcamera = DeviceFactory.buildDevice(new String[] {
                String.format("http://%s/onvif/device_service", new Object[] {
                        ipAddress
                })
        });
        if (onvifcamera != null) {
            onvifcamera.deviceType = "XVR";
            onvifcamera.username = username;
            onvifcamera.password = password;
            // Login prompting is off while probing; deviceCallback in the fragment turns it back
            // on when the device is added.
            onvifcamera.promptLogin = false;
            if (PelvilorUtils.hasValidHost(ipAddress))
                onvifcamera.ipv4Address = ipAddress;
            onvifcamera.probeDevice((BaseActivity)fragment.getActivity(), new OnvifLoginCallback(fragment, onvifcamera));
        } else {
            AnalyticsLogger.logPopupView("add_ca_add_ip_no_channels_p");
            // onvifcamera is null in this branch, so the event carries no device.
            fragment.getInstallationActivity().sendEvent("add_ip_no_channels_found", onvifcamera, null);
            fragment.showToast(fragment.getStringSafe(R.string.no_channels_found));
            fragment.getActivity().runOnUiThread(new DialogUpdateTask(7, fragment));
        }
    }

}
