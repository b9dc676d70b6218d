/*
 * Delayed main-thread step that ends the first-run scan: it shows the list again, clears
 * isStopped, reattaches the saved loading dialog and refreshes the list.
 */
package app.discovery;

public final class ScanRestartTask implements Runnable {

    public final DeviceAuthPresenter presenter;

    public ScanRestartTask(DeviceAuthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {

        presenter.view.getCameraAdapter().hideAll = false;
        presenter.isStopped = false;

        presenter.view.attachDialog(presenter.resumeDialog);
        presenter.view.refreshList();
    }
}
