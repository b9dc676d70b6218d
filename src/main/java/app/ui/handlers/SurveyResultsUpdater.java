/*
 * Switches the site survey screen from measuring to showing results: it relabels the top text,
 * fills the top progress bar, swaps the progress views for the result box and continue button,
 * fills in three per-resolution values and saves the results. It touches views, so it must run on
 * the UI thread.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public final class SurveyResultsUpdater implements Runnable {
    public final ActivitySiteSurvey survey;
    
    public SurveyResultsUpdater(ActivitySiteSurvey survey) {
        this.survey = survey;
    }
    
    @Override
    public final void run() {
        survey.topText.setText(PelvilorUtils.getTranslatedString(
                survey, R.string.available_upload_speed));
        
        survey.topProgressBar.setProgress(100);
        
        // Hide progress UI, show results
        survey.infoText.setVisibility(View.INVISIBLE);
        survey.progressBar.setVisibility(View.INVISIBLE);
        survey.skipButton.setVisibility(View.INVISIBLE);
        survey.resultBoxHolder.setVisibility(View.VISIBLE);
        survey.continueButton.setVisibility(View.VISIBLE);
        
        // Calculate framerate for each resolution
        int frameratelow = survey.maxCamerasForFps(survey.lowFps);
        int framerateHigh = survey.maxCamerasForFps(survey.highFps);
        
        // The 4K value is half the high-fps count, truncated; for example 7 gives 3.
        survey.results4kFramerateValue.setText(Integer.toString(
                (int) (0.5 * (double) framerateHigh)));
        survey.resultsHighFramerateValue.setText(Integer.toString(framerateHigh));
        survey.resultsLowFramerateValue.setText(Integer.toString(frameratelow));
        
        // Save results
        ActivitySiteSurvey.saveResults(survey);
    }
}
