package app.live;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.camera.listeners.StatsUpdater;

/**
 * Runs once a second while the camera surface is up: shows the session time and refreshes the
 * stats overlay. sampleCount is the length of the video upload queue ("qL" in the overlay).
 */
public final class CameraTickerThread extends Thread {
    public static volatile int sampleCount = 0;
    public final ActivityCamera activity;
    public volatile boolean running = true;

    public CameraTickerThread(ActivityCamera activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (running) {
            final MetadataQueue queue = activity.getAnalytics();
            synchronized (queue.getQueue(3)) {
                sampleCount = queue.getQueue(3).size();
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    long start = ActivityCamera.startTime;
                    activity.timerText.setText(ActivityCamera.formatDuration(start != 0L ? System.currentTimeMillis() - start : 0L));
                }
            });
            activity.runOnUiThread(new StatsUpdater(activity));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
