/*
 * On an OK reply it sets rescueInstallDisabled, waits three seconds on the calling thread, and
 * then deletes the app with the stored id through deleteApp with both flags true. A failed reply
 * goes to handleError instead.
 */
package app.devicesetup;

public final class DelayedRestartCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final int appId;

    public DelayedRestartCallback(CameraSetupTask c, int appId) {
        this.device = c;
        this.appId = appId;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.rescueInstallDisabled = true;

            try {
                // If the sleep is interrupted, the interruption is swallowed and the delete still
                // runs.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                if (CameraSetupTask.verbose) {
                }
            }

            CameraSetupTask.deleteApp(owner, this.appId, true, true);
        } else {
            owner.handleError(response, false);
        }

    }
}
