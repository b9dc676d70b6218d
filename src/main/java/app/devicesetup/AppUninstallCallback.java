package app.devicesetup;

/**
 * Reply to uninstalling the old app: once it is gone, the downloaded app is installed.
 */
public final class AppUninstallCallback implements ResponseHandler {
    public final CameraSetupTask owner;

    public AppUninstallCallback(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.isOkResponse(owner, response)) {
            CameraSetupTask.installApp(owner);
        } else {
            owner.handleError(response, false);
        }
    }
}
