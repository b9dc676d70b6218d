package app.dvr.setup;

import java.util.concurrent.TimeUnit;

import app.tasks.DialogUpdateTask;

/**
 * Connection Timeout Thread
 */
public final class ConnectionTimeoutThread extends Thread {

    /**
     * The AddDvrPresenter object that originated this thread
     */
    public final AddDvrPresenter presenter;

    /**
     * The class constructor
     * @param presenter The AddDvrPresenter object that originated this thread
     */
    public ConnectionTimeoutThread(AddDvrPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        try {
            // Waits up to 30 seconds for a release from the presenter. A timeout posts the dialog
            // update on the UI thread, while a release from a result or from onDestroy ends the
            // thread quietly.
            if (!presenter.connectSemaphore.tryAcquire(30L, TimeUnit.SECONDS)) {
                presenter.view.runOnUiThread2(new DialogUpdateTask(10, this));
            }
        } catch (InterruptedException exc) {
            // An interrupt ends the wait with no UI update.
            String tag = presenter.tag;
            exc.toString();
        }
    }
}
