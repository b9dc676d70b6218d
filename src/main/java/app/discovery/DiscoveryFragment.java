/*
 * Fragment that is the view for DeviceAuthPresenter on the camera discovery step: the presenter
 * calls back through DeviceAuthView, and list rows call in through DeviceActions. When the view is
 * ready it sets up the header and search box, authenticates every camera pending authentication,
 * and may start a one-time scan that ScanRestartTask ends five seconds later. The search query is
 * stored as the adapter filter, and getCameras returns only the filtered items, so the query
 * narrows what both authentication and saving see. Errors and prompts go through reportError or
 * openRequest with a result listener. Saving logs each active channel, hands the camera list to
 * the host and opens the pairing screen.
 */
package app.discovery;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.callbacks.CallbackRouter;
import app.callbacks.DialogCallback;
import app.callbacks.DownloadErrorCallback;
import actions.IndexedDialogAction;
import app.callbacks.ResponseHandler;
import app.cameralist.CameraListAdapter2;
import app.core2.AnalyticsLogger;
import app.ui.handlers.BaseListFragment;
import app.camera3.DeviceMatcher;
import app.camera3.CameraDevice;
import app.core.EventDispatcher;
import app.adapter.DeviceViewHolder;
import app.dialog2.MessageDialogFragment;
import app.tasks.DialogUpdateTask;
import handlers.ErrorCallback;
import app.header.HeaderBar;
import app.analytics.Analytics2;
import app.mvp.SettingsPresenter;
import app.mvp.Presenter;
import app.device.tasks.ChannelTask;
import app.device.tasks.LoginHandler;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.ViewBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment
        extends BaseListFragment
        implements CameraListAdapter2.OnDataChangedListener, DeviceAuthView, DeviceViewHolder.DeviceActions {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Set to true by hideLoading, which also hides the header's right button; nothing shown here
     * sets it back to false.
     */
    public boolean loadingHidden;

    public SearchView searchView;
    /**
     * Each query change becomes the adapter filter before the list is redrawn; returning false
     * leaves SearchView's default handling in place.
     */
    public final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            ((CameraListAdapter2) ((CameraListFragment) view).getAdapter()).filter = query;
            refreshList();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
    /**
     * Installed as the header's right-button listener in onViewReady, so that button runs the
     * step-two action.
     */
    public final AddStepTwoListener doneListener = new AddStepTwoListener(this);

    @Override
    public RecyclerView.Adapter createAdapter() {

        // An existing adapter is returned as is, so a recreated view keeps the same list instead
        // of building a new one from the presenter's device.
        if (adapter != null) {
            return (CameraListAdapter2) adapter;
        }

        return new CameraListAdapter2(((DeviceAuthPresenter) presenter).getDevice(), this, this, true);
    }

    @Override
    public RecyclerView.Adapter getAdapter2() {
        return (CameraListAdapter2) adapter;
    }

    @Override
    public void onViewReady(final View v) {

        super.onViewReady(v);

        ((SettingsPresenter) callbacks).getHeader().showBackButton();
        ((SettingsPresenter) callbacks).getHeader().rightButtonHolder.setVisibility(View.VISIBLE);

        // The header's right text view can be null, so each use of it is guarded.
        if (((SettingsPresenter) callbacks).getHeader().rightSideViewText != null) {
            ((SettingsPresenter) callbacks).getHeader().rightSideViewText.setVisibility(View.VISIBLE);
        }

        HeaderBar header = ((SettingsPresenter) callbacks).getHeader();
        String installText = getStringSafe(R.string.install);
        TextView rightText = header.rightSideViewText;
        if (rightText != null) {
            rightText.setText(installText);
        }
        ((SettingsPresenter) callbacks).getHeader().rightListener = doneListener;

        searchView = (SearchView) v.findViewById(R.id.discoverySearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(queryListener);

        DeviceAuthPresenter authPresenter = (DeviceAuthPresenter) presenter;
        // This value and the static scanOnStart together decide whether the one-time scan below
        // runs.
        boolean firstRun = ((SettingsPresenter) callbacks).isAutoRetry();
        authPresenter.view.runOnUi(new DialogUpdateTask(8, authPresenter));

        // Authenticate every camera still waiting for it; the last one gets the flag
        DeviceAuthView deviceView = authPresenter.view;
        // A first pass counts the pending cameras so the second can tell which one is last; with 3
        // pending, authenticateDevice2 gets false, false, then true. For each camera,
        // prepareAuthentication runs before authenticateDevice2, and markAttempted runs after it.
        int pendingCount = 0;
        for (CameraDevice device : deviceView.getCameras()) {
            if (device.statusText.equals("iot_status_pending_authentication")) {
                pendingCount++;
            }
        }
        int handledCount = 0;
        for (CameraDevice device : deviceView.getCameras()) {
            if (device.statusText.equals("iot_status_pending_authentication")) {
                handledCount++;
                authPresenter.prepareAuthentication(device);
                authPresenter.authenticateDevice2(device, handledCount == pendingCount);
                authPresenter.markAttempted(device);
            }
        }

        // One-time scan on first run, ended by ScanRestartTask after 5 seconds
        if (firstRun && DeviceAuthPresenter.scanOnStart) {
            // The flag is static and is cleared before the scan starts, so later instances of this
            // fragment in the same process skip the scan.
            DeviceAuthPresenter.scanOnStart = false;
            authPresenter.view.getCameraAdapter().hideAll = true;
            (authPresenter.resumeDialog = authPresenter.view.showLoadingDialog()).setCancelable(false);
            authPresenter.isStopped = true;
            authPresenter.discoveryActive = false;
            authPresenter.sendDiscover();
            authPresenter.retryCount = 0;
            authPresenter.scanAborted = false;
            // Posting to the main looper runs ScanRestartTask on the UI thread after 5000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new ScanRestartTask(authPresenter), 5000L);
        }

        authPresenter.view.refreshList();

        JSONObject data = new JSONObject();
        // If put throws, the exception is ignored and the event is still logged with an empty
        // object.
        try {
            data.put("cloudid", authPresenter.getDevice().name);
        } catch (JSONException e) {
        }
        authPresenter.getAnalytics().logEvent("discover_cameras", data);

        AnalyticsLogger.logPageView("add_ca_step2_v");
    }

    @Override
    public void showErrorRetry() {
        // reportError and openRequest take a title, a message, an int code and a result listener;
        // most error dialogs in this class pass 3.
        reportError("", getStringSafe(R.string.error_occured_try_again), 3, new IndexedDialogAction(18));
    }

    @Override
    public void showErrorWithAction(MessageDialogFragment.DialogResultListener action, String message) {
        reportError(PelvilorUtils.getTranslatedString(getContext(), R.string.error), message, 3, action);
    }

    @Override
    public void showPasswordError(MessageDialogFragment.DialogResultListener action) {
        reportError(PelvilorUtils.getTranslatedString(getContext(), R.string.error), PelvilorUtils.getTranslatedString(getContext(), R.string.password_not_recognised_activated), 3, action);
    }

    @Override
    public void showNoDevicesFound() {
        reportError("", getStringSafe(R.string.no_devices_found), 3, new EventDispatcher(1));
    }

    @Override
    public void showPleaseWait(String errorCode, String extraError) {

        // Show generic error
        int translationId = PelvilorUtils.getStaticIntField(R.string.class, "please_wait_".concat(errorCode));
        String error = getStringSafe(R.string.please_wait);

        // Use generic error + device specific extra text
        if (translationId != 0) {
            error += "\n\n" + PelvilorUtils.getTranslatedString(getContext(), translationId);
            // extraError is appended straight after the specific text with no separator, and it is
            // dropped when no specific text exists.
            error += extraError;
        }

        reportError("", error, 3, new EventDispatcher(2));
    }

    /**
     * Builds the same message as showPleaseWait but without extra text. It always adds a "show
     * message next time" line and opens the dialog through openRequest rather than reportError.
     */
    @Override
    public void showMessageDialog(String code) {

        // Show generic error
        int translationId = PelvilorUtils.getStaticIntField(R.string.class, "please_wait_".concat(code));
        String error = getStringSafe(R.string.please_wait);

        // Use generic error + device specific extra text
        if (translationId != 0) {
            error += "\n\n" + PelvilorUtils.getTranslatedString(getContext(), translationId);
        }
        error += "\n\n" + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.show_message_next_time);

        openRequest("", error, 8, new CallbackRouter(12, this));
    }

    @Override
    public void showConnectionError() {

        reportError(
                getStringSafe(R.string.connection_error),
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_we_did_not_receive_response),
                3,
                new ErrorCallback(24)
        );
    }

    @Override
    public void showLoginRequired(final CameraDevice device) {

        MessageDialogFragment dialog = openRequest(
                getStringSafe(R.string.login_required),
                "",
                5,
                new LoginHandler(9, this, device)
        );

        // The listener is set after openRequest returns because the handler needs a reference to
        // the dialog itself.
        dialog.listener = new ResponseHandler(7, dialog, device);
    }

    @Override
    public void showSetPassword(CameraDevice device) {

        showSetPasswordDialog(device, false);
    }

    /**
     * failure chooses the "password too weak" text in place of the first prompt; showSetPassword
     * always passes false.
     */
    public void showSetPasswordDialog(final CameraDevice device, boolean failure) {

        openRequest(
                getStringSafe(R.string.set_camera_password),
                PelvilorUtils.getTranslatedString(
                        PelvilorApplication.appContext,
                        failure ? R.string.password_too_weak : R.string.na_please_create_admin_password
                ),
                6,
                new ChannelTask(7, this, device));
    }

    @Override
    public void showCameraLimitReached() {
        reportError(
                getStringSafe(R.string.camera_limit_reached),
                getStringSafe(R.string.cloud_adapter_supports_maximum_of_n_cameras).replace("%s", String.valueOf(DeviceAuthPresenter.maxConcurrentAuths)),
                3,
                new DownloadErrorCallback(21)
        );
    }

    @Override
    public void showNotActivated() {
        reportError(
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_not_activated),
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_please_activate_device),
                3,
                new DialogCallback(15)
        );
    }

    @Override
    public void showDeviceError(CameraDevice device) {

        ((DeviceAuthPresenter) presenter).getDevice();
        // The message body comes from the device's own detail text, and the title is left empty.
        openRequest("", device.buildDetailText(), 3, new ErrorCallback(23));
    }

    @Override
    public void showCameraSelectionError() {

        // A new AddStepTwoListener is created here rather than reusing doneListener, and the code
        // passed is 4 instead of 3.
        reportError(
                PelvilorUtils.getTranslatedString(getActivity(), R.string.check_camera_selection),
                PelvilorUtils.getTranslatedString(getActivity(), R.string.havent_selected_all_cameras),
                4,
                new AddStepTwoListener(this)
        );
    }

    @Override
    public void attachDialog(MessageDialogFragment dialog) {
        showDialog(dialog);
    }

    @Override
    public MessageDialogFragment showLoadingDialog() {
        // Passing all nulls and 0 gives a loading dialog; it is returned so callers can keep it,
        // as onViewReady does with resumeDialog.
        return openRequest(null, null, 0, null);
    }

    @Override
    public void runOnUi(Runnable task) {
        // Tasks are silently dropped while the fragment is detached. refreshList, onUpdateView,
        // updateCamera and saveSelectedCameras use the same check.
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }

    @Override
    public void hideLoading() {

        loadingHidden = true;
        ((SettingsPresenter) callbacks).getHeader().rightButtonHolder.setVisibility(View.GONE);
    }

    @Override
    public CameraListAdapter2 getCameraAdapter() {
        return (CameraListAdapter2) adapter;
    }

    /**
     * enable and disable forward row actions to the presenter; disable passes true to
     * resetAuthState.
     */
    @Override
    public void enable(CameraDevice device) {

        ((DeviceAuthPresenter) presenter).startAuthentication(device, false);
    }

    @Override
    public void select(CameraDevice device) {

        // select and openSettings both end in updateCamera, which opens the subscription screen
        // for the device.
        updateCamera(device);
    }

    @Override
    public void disable(CameraDevice device) {

        ((DeviceAuthPresenter) presenter).resetAuthState(device, true);
    }

    @Override
    public void openSettings(CameraDevice device) {

        ((DeviceAuthPresenter) presenter).view.updateCamera(device);
    }

    @Override
    public void notifyChanged() {

        refreshList();
    }

    @Override
    public List<CameraDevice> getCameras() {

        // Only items that match the current search filter are returned, so every caller sees the
        // narrowed list.
        return ((CameraListAdapter2) ((CameraListFragment) view).getAdapter()).getFilteredItems();
    }

    @Override
    public Presenter createPresenter() {
        // The presenter receives this fragment as its view, which is why presenter.view calls come
        // back to this class.
        return new DeviceAuthPresenter(this, ((SettingsPresenter) callbacks).getPresenterHost());
    }

    @Override
    public void refreshList() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new DialogUpdateTask(10, this));
        }
    }

    @Override
    public void updateCamera(CameraDevice device) {

        if (getActivity() != null) {
            ((SettingsPresenter) callbacks).showSubscriptionScreen(device);
        }
    }

    @Override
    public ViewBase createView() {
        return new CameraListFragment<>();
    }

    @Override
    public void onUpdateView() {

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new DialogUpdateTask(11, this));
    }

    @Override
    public void saveSelectedCameras() {

        if (getActivity() != null) {

            Analytics2 analytics = ((DeviceAuthPresenter) presenter).getAnalytics();
            DeviceAuthPresenter authPresenter = (DeviceAuthPresenter) presenter;

            // Clear the search so every camera, not only the ones matching the query, is saved
            if (searchView != null) {
                // setQuery fires onQueryTextChange, which clears the adapter filter that
                // getCameras applies below.
                searchView.setQuery("", false);
            }

            // Send selected cameras to analytics as "id@channel" entries
            JSONArray selectedCameras = new JSONArray();
            JSONObject data = new JSONObject();
            try {
                for (CameraDevice device : authPresenter.view.getCameras()) {
                    // Each active channel gives one entry, using shadowId when it is non-null and
                    // non-empty and deviceId otherwise; deviceId "A" with channel 2 gives "A@2",
                    // and shadowId "S" gives "S@2".
                    for (DeviceMatcher channel : (List<DeviceMatcher>) device.getChannelList()) {
                        if (channel.active) {
                            String id = device.deviceId;
                            String customId = device.shadowId;
                            if (customId != null && !customId.isEmpty()) {
                                id = device.shadowId;
                            }
                            selectedCameras.put(id + "@" + channel.channel);
                        }
                    }
                }
                data.put("cameras", selectedCameras);
            } catch (JSONException e) {
                e.toString();
            }
            // The event is logged even if building the array failed partway. The host then
            // receives the camera list, read again after the query was cleared, before the pairing
            // screen opens.
            analytics.logEvent("selected_cameras", data);
            ((SettingsPresenter) callbacks).getPresenterHost().cameras = authPresenter.view.getCameras();
            ((SettingsPresenter) callbacks).showPairingScreen();
        }
    }
}
