/*
 * When the reset password screen's dialog closes, whichever button was pressed, this listener
 * queues ClearPasswordTask on the UI thread and starts ActivitySelectFunction.
 */
package app.ui.handlers;

import android.content.Intent;

import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;

import app.core2.InfoDialogFragment;

public final class ResetPasswordDialogListener implements InfoDialogFragment.DialogListener {

    public final ActivityResetPassword activity;

    public ResetPasswordDialogListener(ActivityResetPassword activityResetPassword){
        activity = activityResetPassword;
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onClosed(int buttonPressed) {
        ActivityResetPassword activity = this.activity;
        // runOnUiThread runs the task at once if onClosed is already on the UI thread; otherwise
        // the task is posted and may run after the new activity is requested.
        activity.runOnUiThread(new ClearPasswordTask(activity));
        Intent Main = new Intent(activity, ActivitySelectFunction.class);
        activity.startActivity(Main);
    }
}
