/*
 * Handles the answer to the encryption warning dialog. Choice 0 records the event, publishes an
 * action that disables encryption on the camera through the shadow connection, and closes the
 * dialog. It then shows the unencrypted stream warning, whose answer goes to the next listener, or
 * finishes setup as successful, depending on the presenter's showUnencryptedWarning flag. Any
 * other choice records a refusal, closes the dialog and finishes setup without success.
 */
package app.iot2;

import app.camera3.CameraDevice;

import app.dialog2.MessageDialogFragment;

import app.connection.ConnectionContext;

import org.json.JSONException;
import org.json.JSONObject;

import app.iot.IotShadowClient;

import app.callbacks.DialogCallback;

public final class EncryptionDisableListener implements MessageDialogFragment.DialogResultListener {
    public final CameraListPresenter presenter;
    public final MessageDialogFragment.DialogResultListener next;

    public EncryptionDisableListener(CameraListPresenter cameraListPresenter, HikConnectDisableListener hikConnectDisableListener) {
        this.presenter = cameraListPresenter;
        this.next = hikConnectDisableListener;
    }

    @Override // app.dialog2.MessageDialogFragment.DialogResultListener
    public final void onResult(int i, MessageDialogFragment messageDialogFragment) {
        CameraListPresenter cameraListPresenter = this.presenter;
        if (i == 0) {
            cameraListPresenter.trackEvent("encryption_disabled");
            ConnectionContext connectionContextJ = cameraListPresenter.getConnection();
            CameraDevice cameraDevice = cameraListPresenter.camera;
            cameraDevice.getClass();
            JSONObject jSONObject = new JSONObject();
            try {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("disable_encryption", true);
                jSONObject.put("actions", jSONObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload {"actions":{"disable_encryption":true}} is wrapped by the camera for its
            // device entry and then sent as a string.
            String string = cameraDevice.wrapInDevices(jSONObject).toString();
            // The publish result goes to a DialogCallback with argument 26, while the steps below
            // run as soon as publish returns.
            DialogCallback actionCallback = new DialogCallback(26);
            ((IotShadowClient) connectionContextJ).publish(string, actionCallback);
            messageDialogFragment.dismiss();
            if (cameraListPresenter.showUnencryptedWarning) {
                cameraListPresenter.view.showUnencryptedStreamWarning(this.next);
                return;
            } else {
                cameraListPresenter.view.finishSetup(true);
                return;
            }
        }
        cameraListPresenter.trackEvent("encryption_not_disabled");
        messageDialogFragment.dismiss();
        cameraListPresenter.view.finishSetup(false);
    }
}
