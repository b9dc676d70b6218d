package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVRStep3;

/**
 * Recorder install started (ActivityAddDVRStep3): the continue and back buttons hide and the
 * progress bar shows from zero until setProgress reports.
 */
public final class ShowInstallingUiTask implements Runnable {
    public final ActivityAddDVRStep3 activity;

    public ShowInstallingUiTask(ActivityAddDVRStep3 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.continueButton.setVisibility(View.GONE);
        activity.backButton.setVisibility(View.GONE);
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
