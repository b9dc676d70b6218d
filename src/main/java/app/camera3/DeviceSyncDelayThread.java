/*
 * Waits half a second so several addDevice calls share one batch. It then runs one sync pass,
 * clears scheduled, and flushes to start the next batch or finish.
 */
package app.camera3;

public final class DeviceSyncDelayThread extends Thread {
    public final DeviceSyncManager manager;

    public DeviceSyncDelayThread(DeviceSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            sleep(500);
        } catch (InterruptedException e) {
            e.toString();
        }
        DeviceSyncManager.syncDevices(this.manager);
        this.manager.scheduled = false;
        this.manager.flush();
    }
}
