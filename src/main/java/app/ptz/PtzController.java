/*
 * Turns PTZ button actions into camera requests. Each move method forwards a fixed action string
 * either to sendPtzCommand (one step) or to sendPtzStartCommand (the start of continuous motion).
 * Both methods answer a non-full account with a demo message. Otherwise they queue a "ptz" event
 * carrying the action, build the request with BaseRequest, run it on an I/O thread, deliver its
 * results on the main thread and keep the subscription in the shared CompositeDisposable. The
 * moving flag records whether the last command sent was a start command. stop() sends "ptz_stop"
 * and re-enables the buttons through controls, so controls must be assigned before stop() runs or
 * before a non-full account sends any command.
 */
package app.ptz;

import org.json.JSONException;
import org.json.JSONObject;

import account.Account;
import app.adapter.DeselectCallback;
import app.api.BaseRequest;
import app.callbacks.PtzResultCallback;
import config.AppConfig;
import app.core.MultiTaskAdapter;
import app.core2.CameraDevice;
import app.device.tasks.DownloadSuccessCallback;
import app.device.tasks.LoginHandler;
import app.discovery.DeviceSyncHandler;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class PtzController implements PtzCommands {

    /**
     * The constructor leaves this null and it is assigned from outside. It is read only to show
     * the demo message and to re-enable the buttons in stop().
     */
    public PtzControls controls = null;
    public final MetadataQueue apiClient;
    /**
     * Becomes true after each start command other than "ptz_stop" and false after each single-step
     * command that is sent. ContinuousModeListener reads it through isMoving() to decide whether
     * to call stop().
     */
    public boolean moving = false;
    public final PtzSession session;
    public final CameraDevice client;
    /**
     * Owned by the caller. Each request's subscription is added here, so disposing the container
     * cancels requests that are still in flight.
     */
    public final CompositeDisposable disposables;

    // Flag shared by the callbacks of one PTZ request
    public final class PtzRequestFlag {
        /**
         * Each request makes one instance for success and one for failure and passes both to all
         * of that request's callbacks. volatile makes a write from one thread visible on the
         * others.
         */
        public volatile boolean pending = false;
    }

    public PtzController(CompositeDisposable disposables, PtzSession session, CameraDevice client, MetadataQueue apiClient) {
        this.session = session;
        this.client = client;
        this.disposables = disposables;
        this.apiClient = apiClient;
    }

    @Override
    public void zoomOutStart() {
        sendPtzStartCommand("ptzstart_out");
    }

    @Override
    public void tiltDown() {
        sendPtzCommand("ptz_down");
    }

    @Override
    public void panLeft() {
        sendPtzCommand("ptz_left");
    }

    @Override
    public void zoomIn() {
        sendPtzCommand("ptz_in");
    }

    @Override
    public void tiltDownStart() {
        sendPtzStartCommand("ptzstart_down");
    }

    @Override
    public void panLeftStart() {
        sendPtzStartCommand("ptzstart_left");
    }

    @Override
    public void tiltUp() {
        sendPtzCommand("ptz_up");
    }

    @Override
    public void panRight() {
        sendPtzCommand("ptz_right");
    }

    @Override
    public void zoomOut() {
        sendPtzCommand("ptz_out");
    }

    @Override
    public void tiltUpStart() {
        sendPtzStartCommand("ptzstart_up");
    }

    @Override
    public void zoomInStart() {
        sendPtzStartCommand("ptzstart_in");
    }

    @Override
    public void panRightStart() {
        sendPtzStartCommand("ptzstart_right");
    }

    @Override
    public boolean isMoving() {
        return moving;
    }

    // Sends a single PTZ command to the camera
    public void sendPtzCommand(final String action) {
        // A non-full account gets only the demo message: no event is queued and no request is
        // sent.
        if (!((Account) AppConfig.getAccount()).isFullAccount()) {
            PelvilorUtils.showDemoAccountMessage(((PtzControls) controls).activity);
        } else {
            MetadataQueue.EventBuilder builder = apiClient.eventBuilder;
            JSONObject actionObj = new JSONObject();
            // A String value stored under a fixed key cannot make put fail here, so the exception
            // is ignored.
            try {
                actionObj.put("action", action);
            } catch (JSONException ignored) {
            }
            // The event is queued before the request is built, so it is recorded whether or not
            // the camera answers.
            apiClient.addEvent(builder.makeValueEvent("ptz", actionObj), true);

            final PtzRequestFlag successFlag = new PtzRequestFlag();
            final PtzRequestFlag failFlag = new PtzRequestFlag();
            // A single step ends any continuous move, so moving is cleared at once, even if the
            // request fails later.
            moving = false;
            session.getClass();
            // Work runs on Schedulers.io() and results come back on AndroidSchedulers.mainThread().
            Single res = BaseRequest.buildPtzRequest(client, action).toTask().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // The subscribe hook and both result callbacks share the same two flags, which ties
            // all three to this one request.
            final DeviceSyncHandler deviceSync = new DeviceSyncHandler(successFlag, failFlag, PtzController.this, action);
            Disposable disposable = res.doOnSubscribe(deviceSync).subscribe(
                    new PtzResultCallback(successFlag, failFlag, PtzController.this, action),
                    new DeselectCallback(PtzController.this, successFlag, failFlag, action));

            // Tying the subscription to the shared container lets the owner cancel it together
            // with every other PTZ request.
            disposables.add(disposable);
        }
    }


    // Sends a PTZ start command; every action except "ptz_stop" marks the camera as moving
    public void sendPtzStartCommand(final String action) {
        if (!((Account) AppConfig.getAccount()).isFullAccount()) {
            PelvilorUtils.showDemoAccountMessage(((PtzControls) controls).activity);
        } else {
            MetadataQueue.EventBuilder builder = apiClient.eventBuilder;
            JSONObject actionObj = new JSONObject();
            try {
                actionObj.put("action", action);
            } catch (JSONException ignored) {
            }
            apiClient.addEvent(builder.makeValueEvent("ptz", actionObj), true);

            // Holds true for every action other than "ptz_stop". For "ptzstart_up" moving becomes
            // true, so a later mode change calls stop().
            boolean stop = !action.equals("ptz_stop");
            moving = stop;
            session.getClass();

            Single res = BaseRequest.buildPtzRequest(client, action).toTask().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            // Unlike sendPtzCommand, no flags are shared here; the callbacks receive only this
            // controller and, for two of them, the action.
            MultiTaskAdapter successCallback = new MultiTaskAdapter(7, PtzController.this, action);
            Disposable disposable = res.doOnSubscribe(successCallback).subscribe(
                    new DownloadSuccessCallback(21, PtzController.this),
                    new LoginHandler(11, PtzController.this, action));

            disposables.add(disposable);
        }
    }

    @Override
    public void stop() {
        // The stop is sent as a single-step command, which also clears moving. The buttons are
        // re-enabled afterwards, even when a non-full account only saw the demo message.
        sendPtzCommand("ptz_stop");
        ((PtzControls) controls).enableAllButtons();
    }
}
