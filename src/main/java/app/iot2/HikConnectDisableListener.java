/*
 * Handles the answer to the dialog that offers to disable the camera's cloud service; it follows
 * the unencrypted stream warning in the chain. Choice 0 records the event and publishes the
 * disable action built below for the camera. Both branches close the dialog, show a notice whose
 * answer goes to the next listener, and call finishSetup(true), so setup counts as done whether or
 * not the service was disabled.
 */
package app.iot2;

import app.camera3.CameraDevice;

import app.core.EventDispatcher;

import app.dialog2.MessageDialogFragment;

import app.connection.ConnectionContext;

import org.json.JSONException;
import org.json.JSONObject;

import app.iot.IotShadowClient;

public final class HikConnectDisableListener implements MessageDialogFragment.DialogResultListener {
    public final CameraListPresenter presenter;
    public final MessageDialogFragment.DialogResultListener next;

    public HikConnectDisableListener(CameraListPresenter cameraListPresenter, DismissListener dismissListener) {
        this.presenter = cameraListPresenter;
        this.next = dismissListener;
    }

    @Override // app.dialog2.MessageDialogFragment.DialogResultListener
    public final void onResult(int i, MessageDialogFragment messageDialogFragment) {
        MessageDialogFragment.DialogResultListener dialogResultListener = this.next;
        CameraListPresenter cameraListPresenter = this.presenter;
        if (i == 0) {
            cameraListPresenter.trackEvent("hikconnect_disabled");
            ConnectionContext connectionContextJ = cameraListPresenter.getConnection();
            CameraDevice cameraDevice = cameraListPresenter.camera;
            cameraDevice.getClass();
            JSONObject jSONObject = new JSONObject();
            try {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("disable_hikconnect", true);
                jSONObject.put("actions", jSONObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String string = cameraDevice.wrapInDevices(jSONObject).toString();
            // The publish outcome goes to an EventDispatcher with argument 3.
            EventDispatcher eventDispatcher = new EventDispatcher(3);
            ((IotShadowClient) connectionContextJ).publish(string, eventDispatcher);
            messageDialogFragment.dismiss();
            // The notice is opened before finishSetup leaves the screen.
            cameraListPresenter.view.showHikconnectDisabledDialog(dialogResultListener);
            cameraListPresenter.view.finishSetup(true);
            return;
        }
        cameraListPresenter.trackEvent("hikconnect_not_disabled");
        messageDialogFragment.dismiss();
        cameraListPresenter.view.showHikconnectNotDisabledDialog(dialogResultListener);
        cameraListPresenter.view.finishSetup(true);
    }
}
