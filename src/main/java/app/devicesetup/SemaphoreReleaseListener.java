/*
 * Lets a thread wait for a SettingsSync fetch: one semaphore permit is released on every fetch
 * result, successful or not, and dismissal does nothing.
 */
package app.devicesetup;

import app.core2.SettingsSync;

import java.util.concurrent.Semaphore;

public final class SemaphoreReleaseListener implements SettingsSync.SettingsCallback {
    public final Semaphore semaphore;


    public SemaphoreReleaseListener(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onFetchResult(boolean success) {
        semaphore.release();
    }
}
