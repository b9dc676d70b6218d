/*
 * Switches cloud recording on or off for one camera channel on a background thread, then tells the
 * user the outcome and redraws the tapped cloud icon. run() sends the request with
 * setCloudRecording and reads the reply text case-insensitively. A success reply updates
 * device.motionEnabled and shows a confirmation. A "limit reached" reply shows a plan-limit
 * message, and any other reply changes nothing. Whatever the reply, the icon is then redrawn on
 * the UI thread from device.motionEnabled, the same flag the list adapter reads when it binds the
 * row.
 */
package app.clip;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.pelvilor.util.PelvilorUtils;

public final class CloudToggleTask extends Thread {
    /**
     * deviceId and channelId are the two halves of the camera's dotted id, split by the click
     * listener before this task is built; enable is the state being requested.
     */
    public final String deviceId;
    public final String channelId;
    public final boolean enable;
    /**
     * This is the CameraDevice object the list also reads, so the motionEnabled write in run()
     * shows up on the next bind of the row.
     */
    public final CameraDevice device;
    /**
     * Must be an ImageView, because the final UI step casts it to one.
     */
    public final View view;
    public final DeviceListAdapter adapter;

    public CloudToggleTask(View view, DeviceListAdapter adapter, CameraDevice device,
                    String deviceId, String channelId, boolean enable) {
        this.adapter  = adapter;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.enable    = enable;
        this.device = device;
        this.view = view;
    }
    @Override
    public void run() {
        // This is a blocking request, which is why it runs on its own thread. The reply is matched
        // by substring rather than parsed, so each check below lowercases it first.
        final String result = PelvilorUtils.setCloudRecording(deviceId, channelId, enable);
        // A success reply that contains neither "disabled" nor "enabled" leaves motionEnabled
        // unchanged and shows no dialog, but the icon is still redrawn below.
        if (result.toLowerCase().contains("success")) {
            if (result.toLowerCase().contains("disabled")) {
                AnalyticsLogger.logPopupView("device_list_cloud_disabled_p");
                device.motionEnabled = false;
                adapter.activity.showErrorDialog(10, null,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.cloud_recording_successfully_disabled));
            } else if (result.toLowerCase().contains("enabled")) {
                AnalyticsLogger.logPopupView("device_list_cloud_enabled_p");
                device.motionEnabled = true;
                adapter.activity.showErrorDialog(10, null,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.cloud_recording_successfully_enabled));
            }
        } else if (result.toLowerCase().contains("limit reached")) {
            // The wording depends on the plan's device cap. A cap of 0 or above 1 uses the plural
            // message with the cap put in place of %s, so a cap of 3 puts "3" into the text. A cap
            // of 0 ends with the contact-installer line instead of the enable-recording line, and
            // a cap of exactly 1 uses the singular message.
            AccountManager AM = AccountManager.instance;
            if (AM.accountLimits.maxDevices == 0) {
                adapter.activity.showErrorDialog(10,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.cloud_limit_reached),
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.plan_is_capped_cameras).replace("%s", Integer.toString(AM.accountLimits.maxDevices)) + " " +
                                PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                        R.string.contact_installer_cloud_recording)
                );
            } else if (AM.accountLimits.maxDevices == 1) {
                adapter.activity.showErrorDialog(10,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.cloud_limit_reached),
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.plan_is_capped_camera) + " " +
                                PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                        R.string.to_enable_cloud_recording)
                );
            } else {
                adapter.activity.showErrorDialog(10,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.cloud_limit_reached),
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                R.string.plan_is_capped_cameras).replace("%s", Integer.toString(AM.accountLimits.maxDevices)) + " " +
                                PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                                        R.string.to_enable_cloud_recording)
                );
            }
        }
        // View changes must happen on the UI thread, so the icon update is posted there. It reads
        // motionEnabled after any write above, giving the filled cloud when recording is on and
        // the outline one otherwise.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device.motionEnabled) {
                    ((ImageView) view).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
                } else {
                    ((ImageView) view).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_grey));
                }
            }
        });
    }
}
