/*
 * Ends a configuration chain by telling the listener the outcome. An OK reply calls onConfigured
 * and any other reply calls onConfigFailed, both on the listener cast to DeviceConfigCallback. It
 * never calls handleError, so failures reach only the listener.
 */
package app.devicesetup;

import app.evvinor.fragments.DeviceConfigCallback;
import app.login.SyncCallback;

public final class ResultNotifyCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final SyncCallback callback;

    public ResultNotifyCallback(CameraSetupTask d, SyncCallback c) {
        this.device = d;
        this.callback = c;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;

        SyncCallback listener;
        DeviceConfigCallback configCallback;
        // No response body is parsed; isOkResponse alone decides which listener method is called.
        if (CameraSetupTask.isOkResponse(owner, response)) {
            listener = this.callback;

            // Both branches cast the listener to DeviceConfigCallback, so any other SyncCallback
            // fails here.
            configCallback = (DeviceConfigCallback) listener;
            configCallback.onConfigured();
        } else {
            listener = this.callback;

            configCallback = (DeviceConfigCallback) listener;
            configCallback.onConfigFailed();
        }
    }
}
