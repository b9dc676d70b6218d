/*
 * Sends one request to turn cloud recording on or off, away from the UI thread, then reports the
 * outcome and redraws the row's cloud icon. The reply is classified by case-insensitive substring
 * matching. A reply containing "success" sets the shared device's motionEnabled flag according to
 * whether it also says "disabled" or "enabled". A reply containing "limit reached" shows a
 * plan-limit dialog built from the account's maxDevices. The icon update is posted to the UI
 * thread after any flag change, so it reads the current motionEnabled value.
 */
package app.camera3;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

@SuppressWarnings("deprecation")
public final class CloudRecordingThread extends Thread {
    public final String cameraPrefix;
    public final String cameraSuffix;
    public final boolean enable;
    public final app.core2.CameraDevice device;
    public final View thumbnailView;
    public final DeviceListAdapter adapter;

    public CloudRecordingThread(View thumbnailView, DeviceListAdapter adapter, app.core2.CameraDevice device,
                                String cameraPrefix, String cameraSuffix, boolean enable) {
        super();
        this.adapter = adapter;
        this.cameraPrefix = cameraPrefix;
        this.cameraSuffix = cameraSuffix;
        this.enable = enable;
        this.device = device;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void run() {
        // The request blocks, so it runs on this worker thread. cameraPrefix and cameraSuffix are
        // the two halves of the account camera's deviceId, split at its first dot by the adapter.
        String result = PelvilorUtils.setCloudRecording(cameraPrefix, cameraSuffix, enable);
        if (result.toLowerCase().contains("success")) {
            // A success reply that mentions neither word leaves motionEnabled unchanged and shows
            // no dialog, but the icon is still redrawn below.
            if (result.toLowerCase().contains("disabled")) {
                this.device.motionEnabled = false;
                adapter.activity.showErrorDialog(10,
                        null,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_disabled));
            }
            else if (result.toLowerCase().contains("enabled")) {
                this.device.motionEnabled = true;
                adapter.activity.showErrorDialog(10,
                        null,
                        PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_enabled));
            }
        }
        else {
            // Any other failure reply shows no dialog, and the icon is redrawn from the unchanged
            // flag.
            if (result.toLowerCase().contains("limit reached")) {
                // There are three message variants by plan size. 0 uses the plural capped text
                // with "0" in place of %s, plus a hint to contact the installer. 1 uses the
                // singular text. Any other count uses the plural text, e.g. maxDevices 4 puts "4"
                // in place of %s.
                if (AccountManager.instance.accountLimits.maxDevices == 0) {
                    adapter.activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                            R.string.plan_is_capped_cameras).replace("%s", Integer.toString(AccountManager.instance.accountLimits.maxDevices)) + " " + PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.contact_installer_cloud_recording));
                }
                else if (AccountManager.instance.accountLimits.maxDevices == 1) {
                    adapter.activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached),
                            PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_camera) + " " + PelvilorUtils.getTranslatedString(
                                    adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording));
                }
                else {
                    adapter.activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(),
                            R.string.plan_is_capped_cameras).replace("%s",Integer.toString(AccountManager.instance.accountLimits.maxDevices)) + " " + PelvilorUtils.getTranslatedString(adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording));

                }
            }
        }
        // View changes must happen on the UI thread. thumbnailView is the clicked cloud icon and
        // is cast to ImageView here.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device.motionEnabled) {
                    ((ImageView) thumbnailView).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
                }
                else {
                    ((ImageView) thumbnailView).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_grey));
                }
            }
        });
    }
}
