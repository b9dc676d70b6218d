/*
 * Reports an authentication reply to the owner's listener: an OK reply announces the owner's
 * device as found, and anything else sends a null message.
 */
package app.devicesetup;

public final class AuthResultHandler implements ResponseHandler {
    public final CameraSetupTask owner;

    public AuthResultHandler(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.listener.onDeviceFound(owner.device);
        } else {
            owner.listener.onMessage(null);
        }

    }
}
