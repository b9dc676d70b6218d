package app.pelvilor.util;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import app.core2.AccountManager;
import app.core2.CameraDevice;

/**
 * The "delete all events" answer of the device screen: all alerts of the camera are deleted on
 * the server, off the UI thread; the screen clears its own list.
 */
public final class StreamRefreshTask implements Runnable {
    public final ActivityCoverFlowStream stream;
    public final CameraDevice device;

    public StreamRefreshTask(ActivityCoverFlowStream stream, CameraDevice device) {
        this.stream = stream;
        this.device = device;
    }

    @Override
    public final void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManager.instance.deleteAllAlerts(device);
            }
        }).start();
    }
}
