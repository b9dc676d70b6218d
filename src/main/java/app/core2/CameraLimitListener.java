/*
 * Dialog listener that, when the dialog closes with result 0, opens the account screen from the
 * settings task's owning activity with an upgrade reason in the extras; showing the dialog does
 * nothing.
 */
package app.core2;

import android.content.Intent;
import android.os.Bundle;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;

public final class CameraLimitListener implements InfoDialogFragment.DialogListener {
    public final SettingsSync.SendSettingsTask task;

    @Override
    public final void onShown() {
    }

    public CameraLimitListener(SettingsSync.SendSettingsTask sendSettingsTask) {
        this.task = sendSettingsTask;
    }

    @Override
    public final void onClosed(int positiveButtonResult) {
        // Any result other than 0 leaves the current screen in place.
        if (positiveButtonResult == 0) {
            SettingsSync.SendSettingsTask sendSettingsTask = this.task;
            Intent intent = new Intent(sendSettingsTask.owner.activity, ActivityAccount.class);
            Bundle bundle = new Bundle();
            bundle.putString("UpgradeReason", "camera_limit_reached_remote");
            intent.putExtras(bundle);
            sendSettingsTask.owner.activity.startActivity(intent);
        }
    }
}
