/*
 * Routes callbacks from several libraries into one class: ExoPlayer listener events, Play services
 * tasks, RxJava consumers and actions, HTTP response handlers, and setup and IoT status callbacks.
 * Each instance carries an integer kind and a target object. Each interface method casts target to
 * the type it needs. accept, invoke and onResponse also switch on kind to pick a branch, while the
 * other methods ignore kind. The kind must match the target given to the constructor, because a
 * mismatch shows up only as a ClassCastException when the callback fires.
 */
package app.dispatch;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Classes.PushRegistration;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import axis.AxisAuthenticator;

import app.camera3.CameraDevice;

import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.core2.PushRegistrationThread;

import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.devicesetup.ResponseHandler;

import app.discovery.DiscoverController;

import app.connection.ConnectionContext;
import app.callback.IotCallback;

import settings.items.LiveQualitySetting;
import settings.items.RecordingModeSetting;

import app.setup.DeviceSetup;
import app.setup.SetupPresenter;

import app.iot.IotShadowClient;

import app.unlink.UnlinkResultHandler;
import app.dialog2.MessageDialogFragment;

import app.ui.handlers.BaseActivity;

import app.unlink.UnlinkStepFragment;
import app.unlink.UnlinkPresenter;

import app.pelvilor.util.PelvilorUtils;

import app.unlink.UnlinkView;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Shared callback that forwards to {@code target}; where one interface serves several
 * targets, {@code kind} selects the behaviour.
 */
public final class CallbackAdapter
        implements ListenerSet.Event,
        Continuation,
        ResponseHandler,
        SetupPresenter.ProgressListener,
        Consumer,
        IotCallback,
        OnCompleteListener,
        Action {

    /**
     * Selects the branch in the switching methods: 11, 12 and 14 in accept, 3 in invoke and 8 in
     * onResponse. Any other value falls to that switch's default branch.
     */
    public final int kind;

    /**
     * Receiver of the forwarded call, never reassigned. Its runtime type must fit whichever method
     * fires, for example a TaskCompletionSource for then or an UnlinkPresenter for onStatus.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Receives RxJava emissions. The argument's type depends on kind: a Throwable for 11, an
     * HttpUtil.Response for 12 and 14, and a Disposable for every other kind.
     */
    @Override
    public final void accept(Object argument) throws IOException {
        switch (kind) {
            case 11: {
                ActivityCoverFlowStream activity = (ActivityCoverFlowStream) target;
                Throwable error = (Throwable) argument;
                // The pending dialog is closed first, and then the failure is reported with an
                // empty title.
                activity.dismissDialog();
                activity.showDialog("", "Failed to create rule", 0, null);
                return;
            }
            case 12: {
                ActivityEventFlow activity = (ActivityEventFlow) target;
                HttpUtil.Response response = (HttpUtil.Response) argument;
                String tmp_resp = response.body;
                try {
                    JSONObject json = new JSONObject(response.body);

                    // isNull is true when file is absent or JSON null, and either case ends the
                    // callback without touching the selected camera or starting playback.
                    if (json.isNull("file")) {
                        return;
                    }
                    String file = json.getString("file");

                    // The format string has two %s slots, filled by region and then file. So
                    // region "eu" and file "a.mp4" append "eu/a.mp4" to the alert video host.
                    String url = String.format(config.AppConfig.alertVideoHost + "%s/%s",
                            AccountManager.instance.region, file, AccountManager.instance.authToken);

                    // The URL is stored on the static selectedCamera, which is shared through
                    // BaseActivity, before startPlayback runs.
                    BaseActivity.selectedCamera.videoUrl = url;

                    activity.startPlayback();
                } catch (JSONException e) {
                    String tmp_error_str = e.toString();
                }
                return;
            }
            case 14: {
                DiscoverController controller = (DiscoverController) target;
                HttpUtil.Response response = (HttpUtil.Response) argument;
                ConnectionContext connection = controller.getConnection();
                String body = response.body;
                // Parses the body with Gson and caches the result on the connection, which must be
                // an IotShadowClient. The device list is then read back from that cached result.
                DiscoveryResult discoveryResult = new Gson().fromJson(body, DiscoveryResult.class);
                ((IotShadowClient) connection).discoveryResult = discoveryResult;
                List<CameraDevice> devices = ((IotShadowClient) controller.getConnection()).discoveryResult.getDevices();
                // The same device list passes through the merge, apply and store steps in this
                // order before the branch below runs.
                controller.mergeDevices(devices);
                controller.applyDeviceInfo(devices);
                controller.storeDevices(devices);
                // An empty device list finishes discovery, while one or more devices go on to
                // updateDevices.
                if (devices.size() < 1) controller.onDiscoverComplete();
                else controller.updateDevices(devices);
                return;
            }
            default: {
                // Any other kind treats target as a RecordingModeSetting and shows error dialog 3,
                // with empty strings, on its activity.
                RecordingModeSetting setting = (RecordingModeSetting) target;
                Disposable subscription = (Disposable) argument;
                setting.activity.showErrorDialog(3, "", "");
                return;
            }
        }
    }

    /**
     * Copies the retry count and timeout onto the setup's camera only when apply is true. target
     * must still be a DeviceSetup when apply is false, because the cast runs first.
     */
    public final void applyDimensions(int retryCount, int timeoutMs, boolean apply) {
        DeviceSetup deviceSetup = (DeviceSetup) target;
        if (apply) {
            CameraDevice cameraDevice = deviceSetup.camera;
            cameraDevice.retryCount = retryCount;
            cameraDevice.timeoutMs = timeoutMs;
        }
    }

    @Override
    public final void invoke(Object listener) {
        // Kind 3 delivers metadata to player listeners. Every other kind tells an analytics
        // listener that the player was released at the event time held in target.
        switch (kind) {
            case 3: {
                Metadata metadata = (Metadata) target;
                ((Player.Listener) listener).onMetadata(metadata);
                return;
            }
            default:
                ((AnalyticsListener) listener).onPlayerReleased((AnalyticsListener.EventTime) target);
                return;
        }
    }

    /**
     * Receives raw HTTP reply text. Kind 8 handles an account reply for an AxisAuthenticator, and
     * every other kind handles an activation status reply for a HikvisionInstaller.
     */
    @Override
    public final void onResponse(String responseBody) {
        switch (kind) {
            case 8: {
                AxisAuthenticator auth = (AxisAuthenticator) target;

                // Only a success reply is inspected further. Anything else goes to handleResponse
                // along with the authenticator's callback.
                if (auth.isSuccess(responseBody)) {
                    boolean modified = responseBody.contains("Modified account");
                    final var outer = auth.loginAction;

                    // Either account marker clears passwordTooWeak and starts the stored login
                    // action. A success reply with neither marker counts as a weak password: the
                    // flag is set, forceRefresh is reset, the stored password is cleared and the
                    // user is prompted again.
                    if (modified || responseBody.contains("Created account")) {
                        auth.passwordTooWeak = false;
                        outer.start();
                    } else {
                        auth.passwordTooWeak = true;
                        AxisAuthenticator authenticator = auth;
                        authenticator.device.forceRefresh = false;
                        authenticator.device.password = null;
                        authenticator.promptPassword();
                    }
                } else auth.handleResponse(auth.callback, responseBody);
                return;
            }
            default: {
                HikvisionInstaller installer = (HikvisionInstaller) target;
                // A reply that is not OK goes straight to requestSetup with its raw text.
                if (HikvisionInstaller.isOkResponse(responseBody)) {
                    HttpClient.HttpResponse response = HttpClient.parseResponse(responseBody);

                    try {
                        // The parsed body is XML, which is converted to JSON. A missing
                        // ActivateStatus element, or an Activated value that is missing or not
                        // boolean, throws JSONException, and its text goes to requestSetup.
                        JSONObject status = XML.toJSONObject(response.body).getJSONObject("ActivateStatus");
                        if (status.getBoolean("Activated")) {
                            CameraDevice camera = installer.camera;
                            // An activated device is marked forceRefresh before setTime continues
                            // setup. An inactive one gets a translated prompt to activate it
                            // instead.
                            camera.forceRefresh = true;
                            installer.setTime();
                        } else {
                            installer.showMessage(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.please_activate_dvr));
                        }
                    } catch (JSONException e) {
                        installer.requestSetup(e.toString());
                    }
                } else {
                    installer.requestSetup(responseBody);
                }
                return;
            }
        }
    }

    /**
     * Copies the outcome of task, either its result or its exception, into the
     * TaskCompletionSource held in target. It returns null, so the continuation's own task only
     * signals completion.
     */
    @Override
    public final Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            source.setResult(task.getResult());
        } else {
            Exception exception = task.getException();
            // A failed task is expected to carry an exception. If it does not, requireNonNull
            // throws NullPointerException before setException is reached.
            Objects.requireNonNull(exception);
            source.setException(exception);
        }
        return null;
    }

    @Override
    public final void onStatus(int result) {
        UnlinkPresenter presenter = (UnlinkPresenter) target;
        UnlinkView view = presenter.view;
        // Only result 1 builds and publishes the uninstall action. Every other value shows the
        // unlink error and logs a failure event.
        if (result == 1) {
            MessageDialogFragment dialog = ((UnlinkStepFragment) view).createStep();
            // The new step dialog and the reset differentAccount flag are set on the presenter
            // before the publish call that receives the UnlinkResultHandler.
            presenter.resultHolder.value = dialog;
            presenter.differentAccount = false;
            CameraDevice camera = presenter.getDevice();
            UnlinkResultHandler callback = new UnlinkResultHandler(presenter);
            // The uninstall action goes into the camera's entry of the adapter shadow.
            JSONObject uninstall = new JSONObject();
            try {
                // Yields {"actions":{"uninstall":true}} as the payload that wrapInDevices wraps.
                uninstall.put("actions", new JSONObject().put("uninstall", true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((IotShadowClient) presenter.getConnection()).publish(camera.wrapInDevices(uninstall).toString(), callback);
            // The success event is logged as soon as publish returns. It does not wait for the
            // result handler.
            presenter.getAnalytics().logEvent("unlink_adapter", "uninstall_action_sent_success");
        } else {
            ((UnlinkStepFragment) view).showUnlinkError();
            presenter.getAnalytics().logEvent("unlink_adapter", "uninstall_action_sent_failure");
        }
    }

    /**
     * On success, reads the instance ID token and starts a PushRegistrationThread for the outer
     * PushRegistration, labelled "google". A failed task starts no thread.
     */
    @Override
    public final void onComplete(Task task) {
        PushRegistration.TokenRequest request = (PushRegistration.TokenRequest) target;
        if (!task.isSuccessful()) {
            task.getException();
        } else {
            String token = ((InstanceIdResult) task.getResult()).getToken();
            PushRegistration registration = request.outer;
            new PushRegistrationThread(registration, token, "google").start();
        }
    }

    /**
     * RxJava Action that closes the dialog on the LiveQualitySetting's activity, whatever the
     * kind.
     */
    @Override
    public final void run() {
        ((LiveQualitySetting) target).activity.dismissDialog();
    }

}
