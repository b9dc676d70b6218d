/*
 * Holds the AdapterInstaller for the install screen, plus a started flag that
 * InstallProgressFragment sets so the job starts only once.
 */
package app.install;

import app.adapter.AdapterInstaller;

import app.mvp.ViewContract;

import app.mvp.PresenterHost;
import app.mvp.BasePresenter;

public final class InstallProgressPresenter extends BasePresenter<ViewContract> {
    public boolean started;
    public final AdapterInstaller installer;

    public InstallProgressPresenter(ViewContract view, PresenterHost host, AdapterInstaller installer) {
        super(view, host);
        this.started = false;
        this.installer = installer;
    }
}
