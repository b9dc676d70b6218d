/*
 * Serves as two callbacks, and its four untyped fields are cast according to the method that runs.
 * As a CameraDevice.InfoCallback, onInfo reads them as a DeviceAuthPresenter, a CameraDevice, a
 * JSONArray and a shadow device, then applies the device-info response and updates the camera's
 * install state and the view. As an IotCallback, onStatus reads them as an installer, two JSON
 * objects and a Semaphore, and tracks install-action analytics. Arguments must match the method in
 * use.
 */
package app.adapter;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.Iterator;
import java.util.concurrent.Semaphore;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.core2.HttpUtil;

import app.discovery.DeviceAuthPresenter;
import app.discovery.DeviceAuthView;

import app.dvr.setup.DeviceInfoUtils;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.ViewContract;

import app.analytics.Analytics2;

import app.callback.IotCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstallCallback implements IotCallback, CameraDevice.InfoCallback {
    public final Object controller;
    public final Object device;
    public final Object changes;
    public final Object shadowDevice;

    public InstallCallback(Object controller, Object device, Object changes, Object shadowDevice) {
        this.controller = controller;
        this.device = device;
        this.changes = changes;
        this.shadowDevice = shadowDevice;
    }

    @Override
    public final void onInfo(HttpUtil.Response response) {
        boolean hasAuthenticated2;
        DeviceAuthPresenter deviceAuthPresenter = (DeviceAuthPresenter) this.controller;
        CameraDevice cameraDevice = (CameraDevice) this.device;
        JSONArray jSONArray = (JSONArray) this.changes;
        AwsIotShadow.Device device = (AwsIotShadow.Device) this.shadowDevice;
        // The response body is applied to the camera first, so the checks below read its updated
        // fields.
        DeviceInfoUtils.applyDeviceInfoJson(deviceAuthPresenter, cameraDevice, jSONArray, response.body);
        hasAuthenticated2 = deviceAuthPresenter.hasAuthenticated2(cameraDevice, device);
        ViewContract view = deviceAuthPresenter.view;
        if (hasAuthenticated2) {
            // For the camera awaiting authentication, the reboot count is reset and its password
            // becomes the presenter's shared secret.
            if (deviceAuthPresenter.isPendingAuth(cameraDevice.shadowId)) {
                cameraDevice.rebootCount = 0;
                deviceAuthPresenter.sharedSecret = cameraDevice.password;
            }
            // Without shadow info this returns early, which skips clearing the pending device,
            // stopping the timeout monitor and refreshing the list.
            if (device.getInfo() == null) {
                String.format("Missing device info: %s", cameraDevice.shadowId);
                return;
            }
            deviceAuthPresenter.syncDevice(cameraDevice, cameraDevice.shadowId);
            // Reset to the three-space placeholder that DeviceViewHolder compares getInstallStatus
            // with.
            cameraDevice.statusText = "   ";
            cameraDevice.statusColor = -16777216;
            CameraDevice.applyShadow(device, cameraDevice, deviceAuthPresenter.getDevice());
            // Three outcomes: a pending-auth camera is refreshed in the view. A different cloud
            // device from the presenter's is marked finished. The presenter's own device updates
            // its channels, or marks every channel active when it doesn't have multiple items.
            if (deviceAuthPresenter.isPendingAuth(cameraDevice.shadowId)) {
                ((DeviceAuthView) view).updateCamera(cameraDevice);
            } else if (!cameraDevice.isSameCloudDevice(deviceAuthPresenter.getDevice())) {
                cameraDevice.installFinished = true;
                cameraDevice.updateInstallStatus(deviceAuthPresenter.getDevice());
            } else {
                if (PelvilorUtils.hasMultipleItems(cameraDevice)) {
                    deviceAuthPresenter.updateChannels(cameraDevice);
                } else {
                    Iterator it2 = cameraDevice.getChannelList().iterator();
                    while (it2.hasNext()) {
                        ((DeviceMatcher) it2.next()).active = true;
                    }
                }
                cameraDevice.updateInstallStatus(deviceAuthPresenter.getDevice());
            }
        }
        // Once the info arrives, the pending device is cleared and the current dialog reattached,
        // whether or not authentication succeeded.
        if (deviceAuthPresenter.isPendingAuth(cameraDevice.shadowId)) {
            deviceAuthPresenter.pendingDevice = null;
            ((DeviceAuthView) view).attachDialog(deviceAuthPresenter.currentDialog);
        }
        // Every path except the early return reaches this point, so the timeout monitor is stopped
        // and the list redrawn.
        deviceAuthPresenter.authTracker.stopTimeoutMonitor(cameraDevice);
        ((DeviceAuthView) view).refreshList();
    }

    @Override
    public final void onStatus(int status) {
        AdapterInstaller adapterInstaller = (AdapterInstaller) this.controller;
        JSONObject jSONObject = (JSONObject) this.device;
        JSONObject jSONObject2 = (JSONObject) this.changes;
        Semaphore semaphore = (Semaphore) this.shadowDevice;
        Analytics2 analytics2 = adapterInstaller.logger;
        // Status 1 marks "success" and tracks the action as sent. Any other status is recorded as
        // "iot_status" and tracked as failed.
        if (status == 1) {
            try {
                jSONObject.put("success", true);
            } catch (JSONException unused) {
            }
            analytics2.track("install_action_sent", jSONObject2);
        } else {
            try {
                jSONObject2.put("iot_status", status);
            } catch (JSONException unused2) {
            }
            analytics2.track("install_action_failed", jSONObject2);
        }
        // The release runs on both branches, so a thread waiting for this install action always
        // continues.
        semaphore.release();
    }
}
