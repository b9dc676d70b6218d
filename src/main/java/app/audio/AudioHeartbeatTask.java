/*
 * Runnable bound to one AudioMonitor; when the camera alert flag is set it reads the monitor's
 * listener and the current time in seconds, otherwise it does nothing.
 */
package app.audio;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public final class AudioHeartbeatTask implements Runnable {
    public final AudioMonitor monitor;
    public AudioHeartbeatTask(AudioMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        AudioMonitor m = this.monitor;
        if (ActivityCamera.alertActive) {
            AudioMonitor.Callback listener = m.listener;
            long now = System.currentTimeMillis() / 1000L;
        }
    }
}
