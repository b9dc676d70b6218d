package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelvilor.manythingviewer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The upload speed test, started from the tools screen, uploads to the stand-in's S3-style form. */
public class SiteSurveyTest extends ScreenTest {

    /**
     * Logs in, opens the tools screen and taps its speed test row; returns the survey it opens. Uploads over
     * loopback end at once, so the stand-in holds them back until the survey's screen is laid out, as a real line
     * would.
     */
    private ActivityController<ActivitySiteSurvey> startSurvey(boolean refused) throws Exception {
        logIn("owner@example.com", "password1");
        nextScreen();
        ListView options = Robolectric.buildActivity(ActivityTools.class).setup().get().optionList;
        // row 0 is the list's divider header
        options.getAdapter().getView(1, null, options).performClick();
        backend.refuseUploads = true;
        ActivityController<ActivitySiteSurvey> survey = Robolectric.buildActivity(ActivitySiteSurvey.class, nextScreen()).setup();
        backend.refuseUploads = refused;
        return survey;
    }

    @Test
    public void aSurveyFromTheToolsScreenShowsTheMeasuredSpeedOfItsUploads() throws Exception {
        register("owner@example.com", "password1");
        ActivitySiteSurvey survey = startSurvey(false).get();
        for (int i = 0; i < 300 && survey.resultBoxHolder.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, survey.resultBoxHolder.getVisibility());
        assertTrue(survey.averageSpeed() > 0);
        assertTrue(Double.parseDouble(survey.prefs.getString("SITE_SURVEY_KBPS", "0")) > 0);
        // the largest test file is the high frame rate's estimate
        assertTrue(backend.uploads.values().stream().anyMatch(file -> file.length >= ActivitySiteSurvey.estimateFileSize(10)));
    }

    @Test
    public void aRefusedUploadIsRetriedAndNoSpeedIsShown() throws Exception {
        register("owner@example.com", "password1");
        ActivityController<ActivitySiteSurvey> controller = startSurvey(true);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ActivitySiteSurvey survey = controller.get();
        assertEquals(View.INVISIBLE, survey.resultBoxHolder.getVisibility());
        assertEquals(View.VISIBLE, survey.skipButton.getVisibility());
        assertEquals(0, survey.attemptCount);
        assertTrue(backend.uploads.isEmpty());
        controller.destroy(); // ends the retries
    }
}
