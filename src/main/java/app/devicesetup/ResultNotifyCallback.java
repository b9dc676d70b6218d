package app.devicesetup;

import app.evvinor.fragments.DeviceConfigCallback;
import app.listeners.ConfigListener;

/**
 * Passes the OK or failed response on to the listener as onSuccess or onFailure.
 */
public final class ResultNotifyCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final ConfigListener callback;

    public ResultNotifyCallback(CameraSetupTask d, ConfigListener c) {
        this.device = d;
        this.callback = c;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;

        ConfigListener listener;
        DeviceConfigCallback configCallback;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            listener = this.callback;

            // Both branches cast the listener to DeviceConfigCallback, so any other ConfigListener
            // fails here.
            configCallback = (DeviceConfigCallback) listener;
            configCallback.onSuccess();
        } else {
            listener = this.callback;

            configCallback = (DeviceConfigCallback) listener;
            configCallback.onFailure();
        }
    }
}
