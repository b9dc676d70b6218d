/*
 * Fragment for the screen that lists one camera's channels during setup, and it carries out the
 * presenter's view calls. createPresenter and createAdapter give the same camera and the shared
 * cameraList to CameraListPresenter and CameraListAdapter. onViewReady sets up the header,
 * relabels and sorts the entries when the connection's shadow knows the camera, copies them into
 * the adapter and asks the connection to refresh. The dialog methods open requests whose answers
 * go to the listeners passed in, and finishSetup detaches the header back listener and leaves
 * through back navigation.
 */
package app.iot2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Collections;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.connection.DeviceShadow;

import app.dialog2.MessageDialogFragment;

import app.discovery.DeviceAuthPresenter;

import app.header.HeaderBar;

import app.iot.IotShadowClient;

import app.pelvilor.util.PelvilorUtils;

import app.ui.handlers.BaseListFragment;

import app.mvp.Presenter;

import app.mvp.ViewBase;

import app.mvp.SettingsPresenter;

import app.device.tasks.SwitchCallback;

import app.callbacks.DialogCallback;
import app.tasks.DialogUpdateTask;

public class CameraListFragment extends BaseListFragment implements CameraListView, ChannelViewHolder.ChannelHost {
    /**
     * Must be set before createPresenter runs, because the presenter's constructor writes fields
     * on it.
     */
    public CameraDevice camera;
    /**
     * Passed to the presenter by reference as its cameras list; onViewReady updates these entries
     * and copies them into the adapter.
     */
    public final ArrayList cameraList = new ArrayList();
    /**
     * Installed as the header's back listener while this screen is shown, and cleared again in
     * finishSetup.
     */
    public final SwitchCallback retryListener = new SwitchCallback(13, this);

    @Override // app.iot2.CameraListView
    public final void showHikconnectNotDisabledDialog(MessageDialogFragment.DialogResultListener dialogResultListener) {
        openRequest("", PelvilorUtils.getTranslatedString(requireContext(), R.string.hikconnect_not_been_disabled), 3, dialogResultListener);
    }

    @Override // app.iot2.CameraListView
    public final void showCameraLimitReached() {
        // The %s in the message is replaced by DeviceAuthPresenter.maxConcurrentAuths; a limit of
        // 4, for example, puts "4" where %s stood.
        openRequest(getStringSafe(R.string.camera_limit_reached), getStringSafe(R.string.cloud_adapter_supports_maximum_of_n_cameras).replace("%s", String.valueOf(DeviceAuthPresenter.maxConcurrentAuths)), 3, new DialogCallback(25));
    }

    @Override // app.iot2.CameraListView
    public final void showHikconnectDisabledDialog(MessageDialogFragment.DialogResultListener dialogResultListener) {
        openRequest("", PelvilorUtils.getTranslatedString(requireContext(), R.string.hikconnect_has_been_disabled), 3, dialogResultListener);
    }

    @Override // app.iot2.CameraListView
    public final void showUnencryptedStreamWarning(MessageDialogFragment.DialogResultListener dialogResultListener) {
        openRequest(PelvilorUtils.getTranslatedString(requireContext(), R.string.unencrypted_hikconnect_streams), PelvilorUtils.getTranslatedString(requireContext(), R.string.hikconnect_not_secure), 8, dialogResultListener);
    }

    @Override // app.ui.handlers.BaseListFragment
    public final RecyclerView.Adapter createAdapter() {
        // Reads the camera from the presenter, so the presenter must already exist when the base
        // class asks for the adapter.
        return new CameraListAdapter(((CameraListPresenter) this.presenter).camera, this);
    }

    @Override // app.iot2.CameraListView
    public final void finishSetup(boolean z) {
        // Auto-retry is switched off only when setup succeeded, but the header back listener is
        // cleared in both cases before leaving.
        if (z) {
            ((SettingsPresenter) this.callbacks).setAutoRetry(false);
        }
        ((SettingsPresenter) this.callbacks).getHeader().backListener = null;
        getActivity().onBackPressed();
    }

    @Override // app.iot2.CameraListView
    public final void refreshList() {
        // The call is skipped when no activity is attached; otherwise the update is posted to the
        // UI thread, so callers on other threads can use it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DialogUpdateTask(12, this));
        }
    }

    @Override // app.ui.handlers.BaseListFragment
    public final void onViewReady(View view) {
        super.onViewReady(view);
        ((SettingsPresenter) this.callbacks).getHeader().rightButtonHolder.setVisibility(0);
        TextView rightSideViewText = ((SettingsPresenter) this.callbacks).getHeader().rightSideViewText;
        if (rightSideViewText != null) {
            rightSideViewText.setText("");
        }
        ((SettingsPresenter) this.callbacks).getHeader().setLeftImageVisibility(8);
        HeaderBar header = ((SettingsPresenter) this.callbacks).getHeader();
        String doneText = getStringSafe(R.string.done);
        TextView leftSideViewText = header.leftSideViewText;
        if (leftSideViewText != null) {
            leftSideViewText.setText(doneText);
        }
        ((SettingsPresenter) this.callbacks).getHeader().backListener = this.retryListener;
        View rightSideView = ((SettingsPresenter) this.callbacks).getHeader().rightSideViewText;
        if (rightSideView != null) {
            rightSideView.setVisibility(8);
        }
        ((SettingsPresenter) this.callbacks).setAutoRetry(true);
        CameraListPresenter cameraListPresenter = (CameraListPresenter) this.presenter;
        ArrayList list = this.cameraList;
        DeviceShadow shadow = ((IotShadowClient) cameraListPresenter.getConnection()).getShadow();
        CameraDevice device = cameraListPresenter.camera;
        // Only when the shadow holds a record for the camera are the entries relabelled with the
        // camera's display name, image URI and serial, then sorted with the presenter's comparator
        // and refreshed.
        if (shadow.findDevice(device) != null) {
            for (DeviceMatcher deviceMatcher : (ArrayList<DeviceMatcher>) list) {
                deviceMatcher.label = device.displayName;
                deviceMatcher.host = device.imageUri;
                deviceMatcher.token = device.findSerial();
            }
            Collections.sort(list, cameraListPresenter.sortComparator);
            cameraListPresenter.view.refreshList();
        }
        ((CameraListAdapter) ((RecyclerView) ((CameraListViewProvider) this.view).rootView.findViewById(R.id.cameraList)).getAdapter()).cameras.addAll(list);
        ((IotShadowClient) ((CameraListPresenter) this.presenter).getConnection()).scheduleRefresh();
    }

    @Override // app.iot2.CameraListView
    public final void showEncryptionWarning(EncryptionDisableListener encryptionDisableListener) {
        String translatedString = PelvilorUtils.getTranslatedString(requireContext(), R.string.video_streams_unusable);
        String translatedString2 = PelvilorUtils.getTranslatedString(requireContext(), R.string.hikvision_stream_encryption_enabled);
        AppConfig.getInstance().getClass();
        AppConfig.getInstance().getClass();
        // Both placeholders in the message are filled with the same fixed name.
        openRequest(translatedString, String.format(translatedString2, "Acme", "Acme"), 8, encryptionDisableListener);
    }

    @Override // app.ui.handlers.BaseListFragment
    public final Presenter createPresenter() {
        // The presenter gets this fragment's cameraList by reference, so both work on one list.
        return new CameraListPresenter(this, ((SettingsPresenter) this.callbacks).getPresenterHost(), this.camera, this.cameraList);
    }

    @Override // app.ui.handlers.BaseListFragment
    public final ViewBase createView() {
        return new CameraListViewProvider<>();
    }
}
