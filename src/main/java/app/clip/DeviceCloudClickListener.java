/*
 * Handles a tap on a device row's cloud icon by starting a CloudToggleTask for that camera.
 * Accounts that are not full accounts get the demo message and nothing else. Turning recording off
 * needs confirmation in a dialog first, while turning it on starts at once.
 */
package app.clip;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import account.Account;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

import config.AppConfig;

public final class DeviceCloudClickListener implements View.OnClickListener {

    public final DeviceListAdapter adapter;
    public final int position;

    public DeviceCloudClickListener(DeviceListAdapter adapter, int position) {
        this.adapter  = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        if (!((Account) AppConfig.getAccount()).isFullAccount()) {
            PelvilorUtils.showDemoAccountMessage(adapter.activity);
            return;
        }
        AnalyticsLogger.logButtonClick("device_list_cloud_b");
        // position is used as an index into AccountManager.instance.visibleCameras, not into the
        // adapter's filtered list.
        final CameraDevice device = AccountManager.instance.visibleCameras.get(position);
        // The device id must contain a dot: "12.3" splits into device "12" and channel "3", and an
        // id with no dot makes substring throw.
        final String deviceId = device.deviceId.substring(0, device.deviceId.indexOf("."));
        final String channelId = device.deviceId.substring(device.deviceId.indexOf(".") + 1, device.deviceId.length());
        if (device.motionEnabled) {
            BaseActivity activity =adapter.activity;
            activity.showDialog(PelvilorUtils.getTranslatedString(activity, R.string.disable_cloud_recording),
                    PelvilorUtils.getTranslatedString(activity, R.string.will_stop_events_recorded), 24, new InfoDialogFragment.DialogListener() {

                        @Override
                        public void onClosed(int action) {
                            // Only action 0 from the confirmation dialog starts the disable
                            // request; any other way of closing it leaves recording on.
                            if (action == 0) {
                                new CloudToggleTask(view, adapter, device, deviceId, channelId, false).start();
                            }
                        }

                        @Override
                        public void onShown() {
                        }
                    });
        } else {
            new CloudToggleTask(view, adapter, device, deviceId, channelId, true).start();
        }
    }
}
