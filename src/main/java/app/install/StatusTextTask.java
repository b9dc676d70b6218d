package app.install;

/**
 * Posted to the UI thread to show an installer status line on InstallProgressFragment.
 */
public final class StatusTextTask implements Runnable {
    public final InstallProgressFragment fragment;
    public final String status;

    public StatusTextTask(InstallProgressFragment fragment, String status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public final void run() {
        fragment.statusText.setText(status);
    }
}
