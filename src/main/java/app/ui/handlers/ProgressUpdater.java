package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;

/**
 * Sets the site survey progress bar to the given fraction, expressed as a percentage.
 */
public final class ProgressUpdater implements Runnable {

    public final ActivitySiteSurvey survey;
    public final float segmentPercent;

    public ProgressUpdater(ActivitySiteSurvey survey, float segmentPercent) {
        this.survey = survey;
        this.segmentPercent = segmentPercent;
    }

    @Override
    public void run() {
        // The fraction is scaled to 0 to 100, e.g. 0.375 gives 37; the cast truncates.
        int progress = (int) (100 * segmentPercent);
        survey.topProgressBar.setProgress(progress);
    }
}
