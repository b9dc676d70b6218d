package app.evvinor.fragments;

import app.camera3.CameraDevice;
import app.camera3.DeviceSyncManager;
import app.core2.AnalyticsLogger;
import app.login.LoginResultListener;
import app.onvif.OnvifCamera;
import app.tasks.DialogUpdateTask;

import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

/**
 * Handles the result of an ONVIF login attempt.
 *
 * <ul>
 *   <li><b>Success</b> — Applies the discovery JSON to the device, logs "add_ip_connected", and adds the device
 *       through a {@link DeviceSyncManager}.</li>
 *   <li><b>Failure</b> — Logs "add_ca_add_ip_invalid_creds_p", shows a credential error message,
 *       and clears the password.</li>
 * </ul>
 *
 * @see AddOnvifViaIpFragment
 * @see LoginResultListener
 */
public final class OnvifLoginCallback implements LoginResultListener {

    public final AddOnvifViaIpFragment fragment;
    public final CameraDevice device;

    public OnvifLoginCallback(AddOnvifViaIpFragment fragment, OnvifCamera onvifcamera) {
        this.fragment = fragment;
        device = onvifcamera;
    }

    @Override
    public final void onResult(boolean loginSuccess, boolean wrongCredentials, JSONObject discoveryJson) {
        AddOnvifViaIpFragment fragment = this.fragment;
        CameraDevice device = this.device;
        if (!loginSuccess) {
            AnalyticsLogger.logPopupView("add_ca_add_ip_invalid_creds_p");
            fragment.showMessage(1, fragment.getStringSafe(R.string.credentials_not_accepted), fragment.getStringSafe(R.string.please_check_username_password));
            fragment.getInstallationActivity().sendEvent("add_ip_invalid_credentials", device, null);
            fragment.getInstallationActivity().runOnUiThread(new DialogUpdateTask(7, fragment));
            // Clears the stored password so a rejected value is not kept on the device.
            device.password = null;
        } else {
            device.applyDeviceInfo(discoveryJson);
            fragment.getInstallationActivity().sendEvent("add_ip_connected", device, null);
            // The sync manager reports back through fragment.deviceCallback, whose onDeviceAdded
            // forwards the camera to the host.
            DeviceSyncManager deviceSyncManager = new DeviceSyncManager(fragment.deviceCallback);
            deviceSyncManager.syncMode = 2;
            deviceSyncManager.addDevice(device);
        }
    }

    @Override
    public final void onCancelled() {
    }

}
