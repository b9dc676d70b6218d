/*
 * Handles a reply whose outcome is decided by two flags. An OK reply calls checkAccountStatus only
 * when rebootOnSuccess is set. A failed reply goes to handleError only when reportError is set. In
 * every other case the reply is dropped.
 */
package app.devicesetup;

public final class ConditionalCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final boolean rebootOnSuccess;

    public final boolean reportError;

    public ConditionalCallback(CameraSetupTask a, boolean b, boolean c) {
        this.device = a;
        this.rebootOnSuccess = b;
        this.reportError = c;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            if (this.rebootOnSuccess) {
                owner.checkAccountStatus();
            }
        } else if (this.reportError) {
            owner.handleError(response, false);
        }
    }
}
