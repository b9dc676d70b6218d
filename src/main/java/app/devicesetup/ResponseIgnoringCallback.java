package app.devicesetup;

/**
 * A response handler that only runs the response through the controller's
 * status check and otherwise ignores it.
 */
public final class ResponseIgnoringCallback implements ResponseHandler {

    public final CameraSetupTask controller;

    public ResponseIgnoringCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String responseString) {
        // The result is discarded; only the check's own effects matter here.
        CameraSetupTask.isOkResponse(controller, responseString);
    }
}
