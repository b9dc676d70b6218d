/*
 * After an OK reply it waits 5000 ms on the calling thread and then stops the app with the stored
 * id through stopRescueApp. A failed reply goes to handleError. An interrupted wait is ignored and
 * the stop still runs.
 */
package app.devicesetup;

public final class RetryRescueCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final int appId;

    public RetryRescueCallback(CameraSetupTask c, int appId) {
        this.device = c;
        this.appId = appId;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException ignored) {
            }
            CameraSetupTask.stopRescueApp(owner, this.appId);
        } else {
            owner.handleError(response, false);
        }
    }
}
