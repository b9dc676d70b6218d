/*
 * Drives the on-screen recording indicator from a shared handler. blinkTask swaps the record icon
 * between off and glowing every 500 ms, and timerTask shows elapsed session time every 1000 ms.
 * Each task re-posts itself only while active is true, and all view changes go through
 * runOnUiThread. StartIndicatorTask and StopIndicatorTask set the active flag and post or remove
 * these tasks.
 */
package app.live;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.R;

public final class RecordingIndicator {
    public final ActivityCamera activity;
    public final TextView timerView;
    public final ImageView recordIcon;
    public final Handler handler;

    /**
     * Volatile because the start and stop tasks write it while the handler's runnables read it.
     */
    public volatile boolean active = false;

    public boolean blinkOn = false;

    public long lastTickMillis;

    public final Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        if (blinkOn) {
                            recordIcon.setImageResource(R.drawable.record_off);
                            blinkOn = false;
                        } else if (!blinkOn) {
                            recordIcon.setImageResource(R.drawable.record_on_glow);
                            blinkOn = true;
                        }
                    }
                }
            });

            // The re-post check runs outside the UI runnable, so once active turns false at most
            // one already-queued UI update still runs and no further cycle is scheduled.
            if (active && null != handler) handler.postDelayed(this, 500);
        }
    };

    public final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        lastTickMillis = System.currentTimeMillis();

                        // Measured from ActivityCamera.sessionStartMillis rather than from when
                        // the indicator started; e.g. a session begun 65,000 ms ago shows
                        // elapsedTime(65000).
                        long elapsed = lastTickMillis - ActivityCamera.sessionStartMillis;

                        timerView.setText(activity.elapsedTime(elapsed));
                    } else {
                        timerView.setText(activity.elapsedTime(0));
                    }
                }
            });

            if (active && null != handler) handler.postDelayed(this, 1000);
        }
    };

    public RecordingIndicator(ActivityCamera activity, TextView timerView, ImageView recordIcon, Handler handler) {
        this.activity = activity;
        this.timerView = timerView;
        this.recordIcon = recordIcon;
        this.handler = handler;
    }
}
