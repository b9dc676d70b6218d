/*
 * Closes the continuous-recording upgrade dialog. Button code 0 opens the account screen with
 * "continuous_recording_prevented" as the upgrade reason, using a slide transition. Any other
 * code, and onShown, do nothing.
 */
package app.clip;

import android.content.Intent;
import android.os.Bundle;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.R;

import app.core2.InfoDialogFragment;

public final class UpgradeCallback implements InfoDialogFragment.DialogListener {
    public final CheckBoxClickListener clickListener;

    public UpgradeCallback(final CheckBoxClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void onShown() {
    }

    public final void onClosed(int i) {
        // Only code 0 leads to the account screen; every other code just closes the dialog.
        if (i == 0) {
            Intent intent = new Intent(this.clickListener.adapter.context, ActivityAccount.class);
            Bundle bundle = new Bundle();
            bundle.putString("UpgradeReason", "continuous_recording_prevented");
            intent.putExtras(bundle);
            SettingsAdapter adapter = this.clickListener.adapter;
            adapter.context.startActivity(intent);
            adapter.context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }
}
