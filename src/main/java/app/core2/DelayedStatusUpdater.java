/*
 * Background thread that waits ten seconds and then, if the dialog fragment is still visible,
 * switches the status text to the still-trying message on the activity's UI thread.
 */
package app.core2;

import android.app.Activity;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public final class DelayedStatusUpdater extends Thread {
    public final InfoDialogFragment fragment;
    public final Activity activity;
    public final TextView statusView;

    public DelayedStatusUpdater(InfoDialogFragment infoDialogFragment, Activity activity, TextView textView) {
        this.fragment = infoDialogFragment;
        this.activity = activity;
        this.statusView = textView;
    }

    @Override
    public final void run() {
        try {
            // The 10000 ms sleep blocks only this thread; an interrupt during it skips the text
            // update entirely.
            Thread.sleep(10000);
            InfoDialogFragment infoDialogFragment = this.fragment;
            if (infoDialogFragment != null && infoDialogFragment.isVisible()) {
                // TextView changes have to run on the UI thread, so the update is posted there.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        DelayedStatusUpdater.this.statusView.setText(R.string.still_trying);
                    }
                });
            }
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }
}
