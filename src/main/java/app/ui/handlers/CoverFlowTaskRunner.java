/*
 * Runs one of two stream-refresh steps on the cover-flow activity, chosen by mode. Mode 0 only
 * turns on the pull-to-refresh spinner. Any other mode restarts the refresh cycle: it cancels both
 * existing timers and schedules a single RefreshStreamTask on a fresh Timer after refreshDelay
 * milliseconds.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.RefreshStreamTask;

import java.util.Timer;

/**
 * Mode 0 starts the pull-to-refresh spinner. Any other mode cancels the outstanding
 * refreshTimer/timeoutTimer and schedules a new RefreshStreamTask after the refresh delay.
 */
public final class CoverFlowTaskRunner implements Runnable {

    public final ActivityCoverFlowStream activity;
    public final int mode;

    public CoverFlowTaskRunner(ActivityCoverFlowStream activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0:
            {

            activity.swipeContainer.setRefreshing(true);

            }
            break;
        default:
            {

            // Cancelling first keeps only one refresh pending. A cancelled java.util.Timer cannot
            // schedule again, which is why a new Timer is created below.
            if (activity.refreshTimer != null) {
                activity.refreshTimer.cancel();
            }
            if (activity.timeoutTimer != null) {
                activity.timeoutTimer.cancel();
            }
            activity.refreshTimer = new Timer();
            activity.refreshTimer.schedule(new RefreshStreamTask(activity),
                    activity.refreshDelay);

            }
            break;

        }

    }
}
