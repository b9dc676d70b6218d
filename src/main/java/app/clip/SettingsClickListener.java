/*
 * Opens settings for the camera at a stored position in AccountManager's visibleCameras, not in
 * the adapter's filtered list. The device's audioEnabled flag serves as a busy mark: the click is
 * ignored while it is true. It is set on entry and cleared on the recording path and the offline
 * path. A recording device opens the settings screen directly. Status codes 1, 2 and 9 show the
 * offline dialog. Any other status fetches settings through SettingsSync, and
 * SettingsRedirectListener handles the result while the flag stays set.
 */
package app.clip;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.SettingsSync;
import app.core2.InfoDialogFragment;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public final class SettingsClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final int position;

    public SettingsClickListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsLogger.logButtonClick("device_list_settings_b");
        DeviceListAdapter adapter = this.adapter;
        final CameraDevice lastStartDate = AccountManager.instance.visibleCameras.get(this.position);
        if (!lastStartDate.audioEnabled) {
            final BaseActivity baseActivity = adapter.activity;
            BaseActivity.selectedDevice = lastStartDate;
            lastStartDate.audioEnabled = true;
            if (lastStartDate.recording) {
                // Opens the settings screen with menu screen 0.
                baseActivity.startActivity(new Intent(baseActivity, ActivitySettingsNew.class).putExtra("menuScreen", 0));
                lastStartDate.audioEnabled = false;
            } else if (lastStartDate.statusCode == 2 || lastStartDate.statusCode == 9 || lastStartDate.statusCode == 1) {
                lastStartDate.audioEnabled = false;
                // Dialog type 4 with translated offline text; no settings screen opens.
                InfoDialogFragment newInstance = InfoDialogFragment.newInstance(4, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.device_offline), PelvilorUtils.getTranslatedString(baseActivity, R.string.camera_must_be_connected));
                newInstance.show(baseActivity.getFragmentManager(), "dialog");
            } else {
                new SettingsSync(lastStartDate, baseActivity, new SettingsRedirectListener(adapter, lastStartDate)).fetchSettings(true);
            }
        }
    }
}
