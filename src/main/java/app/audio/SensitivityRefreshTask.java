/*
 * Runnable that, each time it runs, makes its AudioMonitor re-read the stored sensitivity and
 * reset its threshold.
 */
package app.audio;

public final class SensitivityRefreshTask implements Runnable {
    public final AudioMonitor monitor;
    public SensitivityRefreshTask(AudioMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        AudioMonitor m = this.monitor;
        m.updateSensitivity();
        System.currentTimeMillis();
    }
}
