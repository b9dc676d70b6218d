/*
 * Handles the result of a Play in-app review info request. On success it saves the current time
 * under lastAppReviewMs in the default shared preferences, then launches the review flow on the
 * stored activity. A failed task is ignored.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import app.ui.handlers.BaseActivity;

public final class ReviewPrompter implements OnCompleteListener<ReviewInfo>
{
    public final ReviewManager reviewManager;
    public final BaseActivity activity;
    public final SharedPreferences prefs;

    public static int reviewPromptCount;
    public static int reviewPromptLimit;

    public ReviewPrompter(ActivityDeviceList activity)
    {
        this.activity = activity;

        Context context = activity.getApplicationContext();
        // Falls back to the activity itself when getApplicationContext returns null, so create
        // always gets a non-null context.
        if (context == null) context = activity;
        reviewManager = ReviewManagerFactory.create(context);
        // Built from the application context, so it opens the same preferences file whichever
        // activity created this object.
        prefs = PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext);
    }

    @Override
    public void onComplete(Task<ReviewInfo> task)
    {
        if (task.isSuccessful())
        {
            ReviewInfo reviewInfo = task.getResult();
            long now = System.currentTimeMillis();
            // The timestamp is written before the flow launches, so it records the attempt even if
            // no dialog appears. commit writes synchronously.
            prefs.edit().putLong("lastAppReviewMs", now).commit();

            // launchReviewFlow needs both the activity and the ReviewInfo from this same
            // successful task.
            this.reviewManager.launchReviewFlow(this.activity, reviewInfo);

        }
    }

}
