package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVRStep3;

/**
 * Recorder install ended, in success or error (ActivityAddDVRStep3): both buttons hide before the
 * outcome shows the one that applies.
 */
public final class ResetInstallUiTask implements Runnable {
    public final ActivityAddDVRStep3 activity;

    public ResetInstallUiTask(ActivityAddDVRStep3 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.continueButton.setVisibility(View.GONE);
        activity.backButton.setVisibility(View.GONE);
    }
}
