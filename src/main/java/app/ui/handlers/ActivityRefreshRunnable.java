package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

/**
 * Redraws the device list's cells (status, online state) on the UI thread, after the list has
 * loaded and when the connection comes or goes.
 */
public final class ActivityRefreshRunnable implements Runnable {
    public final ActivityDeviceList activity;

    public ActivityRefreshRunnable(ActivityDeviceList activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
