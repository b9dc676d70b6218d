/*
 * Serves as two callbacks, and its four untyped fields are cast according to the method that runs.
 * As an RxJava error Consumer, accept reads them as a PtzController, two request flags and a
 * button name. As an IotCallback, onStatus reads them as an AdapterInstaller, two JSON objects and
 * a Semaphore. An instance must be used only through the method that matches its constructor
 * arguments, or the casts throw ClassCastException.
 */
package app.adapter;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

import app.ptz.PtzControls;
import app.ptz.PtzController;

import app.analytics.Analytics2;

import app.callback.IotCallback;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.functions.Consumer;

public final class DeselectCallback implements IotCallback, Consumer {
    public final Object subscriber;
    public final Object state;
    public final Object result;
    public final Serializable key;

    public DeselectCallback(Object subscriber, Object state, Object result, Serializable key) {
        this.subscriber = subscriber;
        this.state = state;
        this.result = result;
        this.key = key;
    }

    @Override
    public final void accept(Object obj) {
        PtzController ptzController = (PtzController) this.subscriber;
        PtzController.PtzRequestFlag ptzRequestFlag = (PtzController.PtzRequestFlag) this.state;
        PtzController.PtzRequestFlag ptzRequestFlag2 = (PtzController.PtzRequestFlag) this.result;
        String buttonName = (String) this.key;
        Throwable throwable = (Throwable) obj;
        throwable.getMessage();
        // Locking on the controller keeps these flag updates consistent with other code that
        // synchronizes on the same PtzController.
        synchronized (ptzController) {
            // If the first flag wasn't pending, the second flag is cleared. If it was, the named
            // button's arrow image is reapplied. Either way, the first flag ends up pending.
            if (!ptzRequestFlag.pending) {
                ptzRequestFlag2.pending = false;
            } else {
                PtzControls ptzControls = (PtzControls) ptzController.controls;
                if (ptzControls != null) {
                    PtzControls.applyArrowImage(ptzControls.findButtonByName(buttonName));
                }
            }
            ptzRequestFlag.pending = true;
        }
    }

    @Override
    public final void onStatus(int status) {
        AdapterInstaller adapterInstaller = (AdapterInstaller) this.subscriber;
        JSONObject jSONObject = (JSONObject) this.state;
        JSONObject jSONObject2 = (JSONObject) this.result;
        Semaphore semaphore = (Semaphore) this.key;
        Analytics2 analytics2 = adapterInstaller.logger;
        // Status 1 sets "success" on the first object and tracks the second as sent. Any other
        // status is stored in the second object as "iot_status" and tracked as failed.
        if (status == 1) {
            try {
                jSONObject.put("success", true);
            } catch (JSONException unused) {
            }
            analytics2.track("deselect_action_sent", jSONObject2);
        } else {
            try {
                jSONObject2.put("iot_status", status);
            } catch (JSONException unused2) {
            }
            analytics2.track("deselect_action_failed", jSONObject2);
        }
        // The release happens on both branches, and the swallowed JSONExceptions can't skip it, so
        // any thread waiting on this semaphore always continues.
        semaphore.release();
    }
}
