package app.core2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import app.ui.handlers.BaseActivity;

public final class ReviewPrompter implements reviewtasks.ReviewTaskListener<ReviewInfo>
{
    public final inappreview.InAppReviewClient reviewManager;
    public final BaseActivity activity;
    public final SharedPreferences prefs;

    public static int reviewPromptCount;
    public static int reviewPromptLimit;

    public ReviewPrompter(ActivityDeviceList activity)
    {
        this.activity = activity;

        Context context = activity.getApplicationContext();
        if (context == null) context = activity;
        reviewManager = new inappreview.InAppReviewClient(new inappreview.ReviewService(context));
        prefs = PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext);
    }

    @Override
    public void onComplete(reviewtasks.ReviewTask<ReviewInfo> task)
    {
        if (task.isSuccessful())
        {
            ReviewInfo reviewInfo = task.getResult();
            long now = System.currentTimeMillis();
            prefs.edit().putLong("lastAppReviewMs", now).commit();

            inappreview.InAppReviewClient reviewManager = this.reviewManager;
            if (reviewInfo.b()) {
                // Nothing to show: complete a task with an empty result right away
                reviewtasks.ReviewTask taskObj = new reviewtasks.ReviewTask();
                synchronized (taskObj.lock) {
                    if (taskObj.complete) {
                        throw new IllegalStateException("Task is already complete");
                    }
                    taskObj.complete = true;
                    taskObj.result = null;
                }
                taskObj.listeners.flush(taskObj);
            } else {
                BaseActivity activity = this.activity;
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a());
                View decorView = activity.getWindow().getDecorView();
                intent.putExtra("window_flags", decorView.getWindowSystemUiVisibility());
                reviewtasks.ReviewTaskSource taskSource = new reviewtasks.ReviewTaskSource();
                intent.putExtra("result_receiver", new inappreview.ReviewResultReceiver(reviewManager.handler, taskSource));
                activity.startActivity(intent);
            }

        }
    }

}
