/*
 * Continues setup after a connect reply: OK moves the owner on to configureApp, and any other
 * reply goes to handleError with false.
 */
package app.devicesetup;

public final class ConnectResultHandler implements ResponseHandler {
    public final CameraSetupTask owner;

    public ConnectResultHandler(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.configureApp();
        } else {
            owner.handleError(response, false);
        }
    }
}
