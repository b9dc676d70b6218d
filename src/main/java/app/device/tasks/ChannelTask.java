/*
 * Routes callbacks from several unrelated flows through one class. The constructor stores a kind
 * code, a target and a payload, and each interface method casts target and payload to the types
 * its own flow needs. Only onStatus looks at kind; every other method assumes it was built with
 * matching objects and otherwise fails with a ClassCastException. The flows are: a link response
 * for MelroTroPresenter, a channel-list parse that always leads on to a channel status request,
 * the new-password dialog, the authentication and clear-devices status callbacks, and the talkback
 * audio upload. The nested ForShadowUpdate handles the delivery status of a shadow update.
 */
package app.device.tasks;

import android.widget.EditText;

import app.analytics.Analytics2;
import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.devicesetup.ChannelDiscoveryCallback;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.devicesetup.ResponseHandler;
import app.dialog2.MessageDialogFragment;
import app.discovery.DeviceAuthPresenter;
import app.discovery.DiscoveryFragment;
import app.live.RecordingInfo;
import app.live.TalkbackSession;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.TalkbackRecordingListener;
import app.ui.handlers.TalkbackUploadThread;
import melroTro.MelroTroPresenter;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.functions.Consumer;

public final class ChannelTask implements ResponseHandler,
        MessageDialogFragment.DialogResultListener, Consumer, app.callback.IotCallback {
    /**
     * Read only by onStatus: 8 selects the authentication-status branch, and any other value
     * selects the clear-devices analytics branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Nothing is checked here, so target and payload must fit the callback method that will later
     * be invoked on this instance.
     */
    public ChannelTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void accept(Object o) {
        MelroTroPresenter presenter = (MelroTroPresenter) target;
        // The payload carries the URL that the response belongs to, and it is passed on together
        // with the response.
        String url = (String) payload;
        presenter.handleLinkResponse((HttpUtil.Response) o, url);
    }

    @Override
    public final void onResponse(String str) {
        // Parses the channel list and then always asks for channel status. The arrays, the flag
        // and the config all go to ChannelDiscoveryCallback, which continues the work.
        HikvisionInstaller installer = (HikvisionInstaller) target;
        HikvisionInstaller.InstallStep config = (HikvisionInstaller.InstallStep) payload;
        JSONArray channels = new JSONArray();
        JSONArray channelIds = new JSONArray();
        // Passed to the callback as a mutable flag. It stays false when the response is not OK or
        // the list element is missing, and then the arrays can be empty or only partly filled.
        AtomicBoolean parsed = new AtomicBoolean(false);
        if (HikvisionInstaller.isOkResponse(str)) {
            HttpClient.HttpResponse response = HttpClient.parseResponse(str);
            try {
                // If VideoInputChannelList is absent, getJSONObject throws JSONException, and
                // control jumps past the loop so parsed stays false.
                JSONObject channelList = XML.toJSONObject(response.body).getJSONObject("VideoInputChannelList");
                JSONArray items = new JSONArray();
                // a single channel is sent as an object, several as an array
                try {
                    items.put(channelList.getJSONObject("VideoInputChannel"));
                } catch (Exception e) {
                    // If VideoInputChannel is neither an object nor an array, both lookups fail
                    // quietly, items stays empty, and parsed still becomes true with no channels.
                    try {
                        items = channelList.getJSONArray("VideoInputChannel");
                    } catch (Exception e2) {}
                }
                for (int i = 0; i < items.length(); i++) {
                    channels.put(items.getJSONObject(i));
                    // optInt yields 0 when a channel has no id or a non-numeric one, so such
                    // channels all share id 0.
                    channelIds.put(items.getJSONObject(i).optInt("id"));
                }
                parsed.set(true);
            } catch (JSONException e) {
                e.toString();
            }
        }
        // Sent on every path, including a non-OK first response, so discovery always continues to
        // the status step.
        installer.client.sendRequest("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status", null, null,
                new ChannelDiscoveryCallback(installer, channels, channelIds, parsed, config));
    }

    @Override
    public final void onResult(int status, MessageDialogFragment caller) {
        DiscoveryFragment fragment = (DiscoveryFragment) target;
        CameraDevice device = (CameraDevice) payload;
        // The password is read before status is checked, but it is used only when the dialog was
        // confirmed with status 0.
        String password = ((EditText) caller.dialogView.findViewById(R.id.passwordEditText)).getText().toString();
        if (status == 0) {
            // 8 to 16 characters from at least two of: lower case, upper case, digits, symbols
            boolean valid;
            // For example, "abc12345" has lower case and digits, so categories is 2 and it is
            // accepted. "abcdefgh" scores 1 and reopens the dialog. Any string of 17 characters is
            // rejected before counting.
            if (password != null && !password.isEmpty() && password.length() >= 8 && password.length() <= 16) {
                // Each loop stops at its first match, so each category adds at most one and
                // categories ends between 0 and 4.
                int categories = 0;
                for (int i = 0; i < password.length(); i++) {
                    if (Character.isLowerCase(password.charAt(i))) {
                        categories++;
                        break;
                    }
                }
                for (int i = 0; i < password.length(); i++) {
                    if (Character.isUpperCase(password.charAt(i))) {
                        categories++;
                        break;
                    }
                }
                for (int i = 0; i < password.length(); i++) {
                    if (Character.isDigit(password.charAt(i))) {
                        categories++;
                        break;
                    }
                }
                for (int i = 0; i < password.length(); i++) {
                    // Only these symbols count. A space, double quote, backslash or tilde adds no
                    // category. Non-ASCII letters do count through Character.isLowerCase and
                    // isUpperCase.
                    if ("!#$%&'()*+,-./:;<=>?@[]^_`{|}".contains(String.valueOf(password.charAt(i)))) {
                        categories++;
                        break;
                    }
                }
                valid = categories >= 2;
            } else {
                valid = false;
            }
            if (valid) {
                // The password is stored on the device only after it passes, and authentication
                // then starts with flag true. An invalid entry leaves the device untouched and
                // shows the set-password dialog again.
                device.password = password;
                ((DeviceAuthPresenter) fragment.presenter).startAuthentication(device, true);
            } else {
                fragment.showSetPasswordDialog(device, true);
            }
        } else {
            ((DeviceAuthPresenter) fragment.presenter).resetAuthState(device, true);
        }
        // Reached from all three paths: accepted, rejected and cancelled.
        caller.dismiss();
        ((BaseActivity) fragment.callbacks).hideKeyboard();
    }

    @Override
    public final void onStatus(int status) {
        switch (kind) {
            case 8: {
                DeviceAuthPresenter presenter = (DeviceAuthPresenter) target;
                CameraDevice device = (CameraDevice) payload;
                // Status 1 means success and does nothing. Any other status hides the loading
                // view. A null device only skips the reset.
                if (status != 1) {
                    if (device != null) {
                        presenter.resetAuthState(device, false);
                    }
                    presenter.view.hideLoading();
                }
                break;
            }
            default: {
                String key = (String) target;
                Analytics2 tracker = (Analytics2) payload;
                JSONObject properties = new JSONObject();
                try {
                    properties.put("key", key);
                } catch (JSONException e) {}
                // The event name depends on status alone. A null tracker drops the event, but the
                // properties object is still built.
                if (status == 1) {
                    if (tracker != null) {
                        tracker.track("clear_devices_success", properties);
                    }
                } else if (tracker != null) {
                    tracker.track("clear_devices_failure", properties);
                }
                break;
            }
        }
    }

    /**
     * A null file means the audio conversion failed, and the activity is told so. Otherwise the
     * file is attached to the session's recording info and uploaded.
     */
    public final void sendTalkbackAudio(File file) {
        TalkbackRecordingListener task = (TalkbackRecordingListener) target;
        TalkbackSession record = (TalkbackSession) payload;
        ActivityCoverFlowStream activity = task.stream;
        if (file != null) {
            RecordingInfo clip = record.getRecordingInfo();
            clip.file = file;
            activity.selectionPending = false;
            // Reads the static selected device, so BaseActivity.selectedDevice must be set when
            // this runs.
            app.core2.CameraDevice device = BaseActivity.selectedDevice;
            // For example, node id n1 and group g2 give "/twowayaudio/n1/g2".
            String path = String.format("/twowayaudio/%s/%s", device.getNodeId(), BaseActivity.selectedDevice.group);
            HashMap headers = new HashMap<>();
            headers.put("Authorization", "PelvilorToken " + AccountManager.instance.authToken);
            // The upload runs on its own thread, so this method returns before the upload ends.
            new TalkbackUploadThread(activity, device, path, clip, headers).start();
        } else {
            ActivityCoverFlowStream.sendTalkbackAction(activity, "talkback_conversion_failure");
        }
    }

    /**
     * Delivery result of a shadow update sent by DeviceAuthPresenter.sendShadowUpdate (1 sent, 2
     * failed). A failed delivery ends the device's wait at once: its timeout monitor stops and the
     * device goes back to unauthenticated with the no-response message. Batched updates carry no
     * device and only log.
     */
    public static final class ForShadowUpdate implements app.callback.IotCallback {
        public final DeviceAuthPresenter presenter;
        public final CameraDevice camera;

        public ForShadowUpdate(DeviceAuthPresenter presenter, CameraDevice camera) {
            this.presenter = presenter;
            this.camera = camera;
        }

        @Override
        public final void onStatus(int status) {
            // Status 1 means the update was delivered, and nothing more is done.
            if (status == 1) {
                return;
            }
            String.format("sendShadowUpdate() delivery failed: %d", status);
            // A null camera marks a batched update, which has no per-device state to undo.
            if (camera == null) {
                return;
            }
            // The monitor is stopped at once on the calling thread. The state reset and the error
            // message are posted to the UI thread through runOnUi.
            presenter.authTracker.stopTimeoutMonitor(camera);
            presenter.view.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.resetAuthState(camera, false);
                    presenter.view.showConnectionError();
                }
            });
        }
    }
}
