package app.evvinor.fragments;

import app.camera3.CameraDevice;
import app.core2.AnalyticsLogger;
import app.device.tasks.ChannelTask;
import app.device.tasks.LoginHandler;
import app.device.tasks.TaskRunnable;
import app.login.LoginResultListener;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;

import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

/**
 * Handles the result of a Hikvision login attempt.
 *
 * <ul>
 *   <li><b>Success</b> — Applies the discovery JSON to the device, requests the channel list
 *       ({@code GET /ISAPI/System/Video/inputs/channels}) and logs "add_ip_connected".</li>
 *   <li><b>Invalid credentials</b> — Logs "add_ca_add_ip_invalid_creds_p" and shows an error message.</li>
 *   <li><b>Not activated</b> — Logs "add_ca_add_ip_activate_dvr_p" and asks to activate the DVR.</li>
 * </ul>
 * On failure the password is cleared.
 *
 * @see AddDvrViaIpFragment
 * @see LoginResultListener
 */
public final class HikvisionLoginCallback implements LoginResultListener {

    public final AddDvrViaIpFragment fragment;
    public final CameraDevice device;

    public HikvisionLoginCallback(AddDvrViaIpFragment fragment, CameraDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final void onResult(boolean loginSuccess, boolean wrongCredentials, JSONObject discoveryJson) {
        CameraDevice camera3 = device;
        AddDvrViaIpFragment fragment = this.fragment;
        // Both failure branches clear the password and post the same UI task, so the form can be
        // retried.
        if (!loginSuccess) {
            if (wrongCredentials) {
                AnalyticsLogger.logPopupView("add_ca_add_ip_invalid_creds_p");
                fragment.showMessage(1, fragment.getStringSafe(R.string.credentials_not_accepted), fragment.getStringSafe(R.string.please_check_username_password));
                fragment.getInstallationActivity().sendEvent("add_ip_invalid_credentials", camera3, null);
            } else  {
                AnalyticsLogger.logPopupView("add_ca_add_ip_activate_dvr_p");
                fragment.showToast(fragment.getStringSafe(R.string.please_activate_dvr));
                fragment.getInstallationActivity().sendEvent("add_ip_not_activated", camera3, null);
            }
            camera3.password = null;
            fragment.getInstallationActivity().runOnUiThread(new TaskRunnable(8, this));
        } else {
            camera3.applyDeviceInfo(discoveryJson);
            LoginHandler loginhandler = new LoginHandler(8, fragment, camera3);
            HttpClient httpclient = new HttpClient(camera3);
            // Timeout is 2000 ms per request.
            httpclient.timeout = 2000;
            httpclient.httpVersion = "HTTP/1.0";
            HikvisionInstaller installer = new HikvisionInstaller(httpclient, camera3);
            // The channel list response goes to ChannelTask, which reports through loginhandler.
            installer.client.sendRequest("GET", "/ISAPI/System/Video/inputs/channels", null, null, new ChannelTask(5, installer, loginhandler));
            fragment.getInstallationActivity().sendEvent("add_ip_connected", camera3, null);
        }
    }

    @Override
    public final void onCancelled() {
    }

}
