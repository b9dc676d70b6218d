package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;

/**
 * Runs a SurveyResultsUpdater for the site-survey activity on its UI thread.
 */
public final class SiteSurveyRefresher implements Runnable {

    public final ActivitySiteSurvey survey;

    public SiteSurveyRefresher(ActivitySiteSurvey activity) {
        this.survey = activity;
    }

    @Override
    public void run() {
        // Posting to the UI thread lets this runnable be started from any thread.
        survey.runOnUiThread(
                new SurveyResultsUpdater(survey));
    }
}
