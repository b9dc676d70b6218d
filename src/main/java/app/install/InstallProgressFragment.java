/*
 * Runs either a camera install or an uninstall and shows its progress on screen. createPresenter
 * builds an AdapterInstaller over the cameras that filterSelectable keeps and wraps it in an
 * InstallProgressPresenter, with this fragment set as the installer's listener. onViewReady then
 * binds the widgets and starts the job at most once per presenter, using the presenter's started
 * flag, and restyles the shared header. The installer reports back through setProgress and
 * setMessage, which post their changes to the UI thread.
 */
package app.install;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.adapter.AdapterInstaller;

import app.evvinor.fragments.ClickDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.camera3.CameraDevice;

import app.mvp.ViewContract;

import app.device.tasks.DownloadSuccessCallback;

import app.connection.ConnectionContext;

import app.iot.IotShadowClient;
import app.iot.ShadowUtils;

import app.pelvilor.util.PelvilorUtils;

import app.mvp.Presenter;

import app.mvp.SettingsPresenter;

import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.MultiActionClickListener;
import app.ui.handlers.ProgressUpdateRunnable;

import app.mvp.ViewBase;

public class InstallProgressFragment extends BasePresenterFragment implements ViewContract, AdapterInstaller.InstallerClientHost {
    /**
     * Assigned 0 in the static initializer at the end of the class, not inline.
     */
    public static final int STATE_IDLE;
    public TextView statusText;
    public RelativeLayout continueButtonHolder;
    public ProgressBar progressBar;
    public TextView progressText;
    public ProgressBar progressBarSmall;
    /**
     * Returned as is by getColumnCount; starts at 0.
     */
    public int progress = 0;
    public final ClickDispatcher cameraListener = new ClickDispatcher(7, this);
    public final MultiActionClickListener installListener = new MultiActionClickListener(9, this);

    public InstallProgressFragment() {
    }
    /**
     * Keeps, in input order, only cameras whose installRequested and installFinished flags are
     * both true. For example, flags (true,true), (true,false) and (false,true) give a one-element
     * list holding the first camera. An empty input gives an empty list. Because the raw list is
     * cast element by element, an element that is not a CameraDevice throws ClassCastException.
     */
    public static ArrayList filterSelectable(List cameraList) {
        ArrayList result = new ArrayList();
        for (CameraDevice camera : (List<CameraDevice>) cameraList) {
            if (camera.installRequested && camera.installFinished) {
                result.add(camera);
            }
        }
        return result;
    }

    @Override
    public final void onViewReady(View rootView) {

        this.continueButtonHolder = (RelativeLayout) rootView.findViewById(R.id.continueButtonHolder);
        this.progressBarSmall = (ProgressBar) rootView.findViewById(R.id.progressBarSmall);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.progressText = (TextView) rootView.findViewById(R.id.progressText);
        this.statusText = (TextView) rootView.findViewById(R.id.status);
        PelvilorUtils.applyThemeTint(this.continueButtonHolder, 0);

        // Any selectable camera chooses the install path; none chooses uninstall. The count is
        // taken from the host's current camera list, which can differ from the list the installer
        // was built with in createPresenter.
        int selectedCount = filterSelectable(((SettingsPresenter) callbacks).getPresenterHost().getCameras()).size();
        if (selectedCount > 0) {
            InstallProgressPresenter presenter = (InstallProgressPresenter) this.presenter;
            // The flag lives on the presenter, so a later onViewReady on the same presenter skips
            // the start and does not launch the job twice.
            if (!presenter.started) {
                presenter.started = true;
                AdapterInstaller installer = presenter.installer;
                String status = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.starting);
                installer.setProgress(0, status);
                installer.logger.logEvent("start_install");
                // Reset before registerAdapter so each run counts verify attempts from zero.
                installer.verifyAttempts = 0;
                installer.registerAdapter();
            }
        } else {
            InstallProgressPresenter presenter = (InstallProgressPresenter) this.presenter;
            ConnectionContext client = getClient();
            if (!presenter.started) {
                presenter.started = true;
                AdapterInstaller installer = presenter.installer;
                String status = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.starting);
                installer.setProgress(0, status);
                installer.logger.logEvent("start_uninstall");
                installer.verifyAttempts = 0;
                installer.registerAdapter();
                ((IotShadowClient) client).publish(CameraDevice.buildUninstallState(true).toString(), new DownloadSuccessCallback(17, installer));
                ShadowUtils.disableMissingDevices(presenter.getConnection(), presenter.getAnalytics(), new HashSet<>());
            }
        }
        ((SettingsPresenter) callbacks).getHeader().rightButtonHolder.setVisibility(8);
        ImageView iconView = ((SettingsPresenter) callbacks).getHeader().leftSideImageView;
        // The header may lack these views, so each is null-checked before use.
        if (iconView != null) {
            iconView.setImageResource(R.drawable.home_icon);
        }
        View view = ((SettingsPresenter) callbacks).getHeader().leftSideViewText;
        if (view != null) {
            view.setVisibility(8);
        }
        ((SettingsPresenter) callbacks).getHeader().setLeftIconSize();
        ((SettingsPresenter) callbacks).getHeader().setLeftIconMargins();
    }

    @Override
    public final Presenter createPresenter() {
        // The installer gets the host's analytics, its cloud adapter and the filtered cameras.
        // Setting the listener to this fragment routes the installer's progress and message calls
        // back here.
        AdapterInstaller installer = new AdapterInstaller(((SettingsPresenter) callbacks).getPresenterHost().analytics, ((SettingsPresenter) callbacks).getPresenterHost().getCloudAdapter(), filterSelectable(((SettingsPresenter) callbacks).getPresenterHost().getCameras()));
        installer.listener = this;
        return new InstallProgressPresenter(this, ((SettingsPresenter) callbacks).getPresenterHost(), installer);
    }

    @Override
    public final ViewBase createView() {
        return new ProgressScreenView();
    }

    /**
     * INVISIBLE keeps the hint's layout space, unlike GONE. The view must already be created, or
     * the cast target is missing.
     */
    public final void hideHint() {
        ((ProgressScreenView) view).rootView.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setProgress(int progress) {
        // A detached fragment has no activity, so the update is dropped silently.
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // Posting to the UI thread means widgets are changed there, whichever thread calls.
        this.getActivity().runOnUiThread(new ProgressUpdateRunnable(this, progress, 1));
    }

    @Override
    public final ConnectionContext getClient() {
        return ((InstallProgressPresenter) presenter).getConnection();
    }
    /**
     * Reports the stored progress field under this interface method.
     */
    @Override
    public final int getColumnCount() {
        return this.progress;
    }

    @Override
    public final void setMessage(String status) {
        if (status == null) {
            return;
        }
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // A message equal to the translated cameras_ready_to_view string, in the current locale,
        // is ignored.
        if (status.contentEquals(this.getString(R.string.cameras_ready_to_view))) {
            return;
        }
        this.getActivity().runOnUiThread(new StatusTextTask(this, status));
    }
    static {
        STATE_IDLE = 0;
    }
}
