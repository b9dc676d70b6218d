/*
 * Uses the same kind, target and payload dispatch as its sibling task classes, with each interface
 * method casting the stored objects for its own flow. Address resolution logs the host and starts
 * a time sync. A channel-list response records the total and active channel counts on the shared
 * AccountManager singleton and reports them through applyDimensions. accept shows a progress
 * dialog for kind 10 and otherwise restores a PTZ arrow after an error. The credentials dialog
 * stores the username and password and starts authentication, or resets the device on cancel.
 */
package app.device.tasks;

import android.widget.EditText;

import app.camera3.CameraDevice;
import app.dispatch.CallbackAdapter;
import app.login.SyncCallback;
import app.core2.AccountManager;
import app.devicesetup.CameraSetupTask;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.devicesetup.ResponseHandler;
import app.dialog2.MessageDialogFragment;
import app.discovery.DeviceAuthPresenter;
import app.discovery.DiscoveryFragment;
import app.mvp.BasePresenter;
import app.ptz.PtzController;
import app.ptz.PtzControls;
import app.setup.SetupPresenter;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.util.Holder;
import melroTro.MelroTroPresenter;
import melroTro.MelroTroView;

import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.functions.Consumer;

public final class LoginHandler implements CameraSetupTask.AddressListener, ResponseHandler, HikvisionInstaller.InstallStep, MessageDialogFragment.DialogResultListener, Consumer {
    /**
     * Read only by accept: 10 selects the progress-dialog branch, and any other value selects the
     * PTZ error branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public LoginHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onAddressResolved() {
        CameraSetupTask task = (CameraSetupTask) target;
        SyncCallback camera = (SyncCallback) payload;
        task.logInfo("Using address: [" + task.device.hostAddress + "]");
        // The payload callback is passed to the time sync, which runs after the address has been
        // logged.
        task.syncTime(camera);
    }

    @Override
    public final void onResponse(String str) {
        HikvisionInstaller installer = (HikvisionInstaller) target;
        SetupPresenter.ProgressListener callback = (SetupPresenter.ProgressListener) payload;
        if (HikvisionInstaller.isOkResponse(str)) {
            HttpClient.HttpResponse response = HttpClient.parseResponse(str);
            try {
                new JSONObject();
                JSONObject channelList = XML.toJSONObject(response.body).getJSONObject("VideoInputChannelList");
                // optJSONArray returns null when only one channel is sent as a single object. That
                // object is then wrapped in a one-item array.
                JSONArray jsonArray = channelList.optJSONArray("VideoInputChannel");
                if (jsonArray == null) {
                    jsonArray = new JSONArray().put(channelList.getJSONObject("VideoInputChannel"));
                }
                // Only channelCount is assigned here. activeChannelCount is increased from
                // whatever value the singleton already holds, so it must start at the intended
                // base before this runs.
                AccountManager.instance.channelCount = jsonArray.length();
                int i = 0;
                AccountManager manager;
                int channelCount;
                // Reads the singleton again on each pass. When the loop ends, manager and
                // channelCount hold the values given to applyDimensions.
                while (true) {
                    manager = AccountManager.instance;
                    channelCount = manager.channelCount;
                    if (i >= channelCount) {
                        break;
                    }
                    JSONObject channel = jsonArray.getJSONObject(i);
                    // channels reporting "NO VIDEO" have no camera attached
                    if (channel != null && !channel.getString("resDesc").equals("NO VIDEO")) {
                        manager.activeChannelCount++;
                    }
                    i++;
                }
                int activeChannelCount = manager.activeChannelCount;
                ((CallbackAdapter) callback).applyDimensions(channelCount, activeChannelCount, true);
                return;
            } catch (JSONException e) {
                e.toString();
                AccountManager manager = AccountManager.instance;
                int channelCount = manager.channelCount;
                int activeChannelCount = manager.activeChannelCount;
                ((CallbackAdapter) callback).applyDimensions(channelCount, activeChannelCount, true);
            }
        } else {
            // On failure, the status checks and the subStatusCode parse have no effect; the
            // receiver gets 0, 0 and false, as ResponseHandler reports it.
            if (!str.contains("401 ") && !str.contains("403 ")) {
                str.contains("405 ");
            }
            try {
                String subStatus = XML.toJSONObject(HttpClient.parseResponse(str).body).optString("subStatusCode");
                if (subStatus != null) {
                    subStatus.equals("notActivated");
                }
            } catch (Exception e) {
                e.toString();
            }
            ((CallbackAdapter) callback).applyDimensions(0, 0, false);
        }
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 10: {
                // The target must be a MelroTroPresenter whose view is a MelroTroView.
                BasePresenter presenter = (MelroTroPresenter) target;
                Holder result = (Holder) payload;
                // The progress dialog is handed back through the holder instead of a return value.
                result.value = ((MelroTroView) presenter.view).showProgressDialog();
                break;
            }
            default: {
                PtzController controller = (PtzController) target;
                // The payload names the PTZ button whose arrow image is restored after an error.
                // Nothing is done when the controller has no controls.
                String axis = (String) payload;
                Throwable e = (Throwable) o;
                e.getMessage();
                PtzControls controls = controller.controls;
                if (controls != null) {
                    PtzControls.applyArrowImage(controls.findButtonByName(axis));
                }
                break;
            }
        }
    }

    @Override
    public final void onResult(int status, MessageDialogFragment caller) {
        BasePresenterFragment fragment = (DiscoveryFragment) target;
        CameraDevice device = (CameraDevice) payload;
        // Both fields are read whatever the status, but they are stored only when the dialog is
        // confirmed.
        String username = ((EditText) caller.dialogView.findViewById(R.id.userEditText)).getText().toString();
        String password = ((EditText) caller.dialogView.findViewById(R.id.passwordEditText)).getText().toString();
        if (status == 0) {
            // Empty entries are stored as they are. Authentication starts with flag false, where
            // the password-only dialog uses true.
            device.username = username;
            device.password = password;
            ((DeviceAuthPresenter) fragment.presenter).startAuthentication(device, false);
        } else {
            ((DeviceAuthPresenter) fragment.presenter).resetAuthState(device, true);
        }
        // The dialog is dismissed and the keyboard hidden on both paths.
        caller.dismiss();
        ((BaseActivity) fragment.callbacks).hideKeyboard();
    }
}
