package app.devicesetup;

/**
 * Reply to stopping the installed app before it is replaced: once stopped, the app is uninstalled.
 */
public final class AppStopCallback implements ResponseHandler {
    public final CameraSetupTask owner;

    public final int appId;

    public AppStopCallback(CameraSetupTask owner, int appId) {
        this.owner = owner;
        this.appId = appId;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.isOkResponse(owner, response)) {
            CameraSetupTask.uninstallApp(owner, appId);
        } else {
            owner.handleError(response, false);
        }
    }
}
