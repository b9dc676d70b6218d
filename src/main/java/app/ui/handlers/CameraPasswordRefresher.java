/*
 * Refreshes the account manager's camera data and then starts the change-password screen's camera
 * scan. The three refresh calls on the shared AccountManager instance run in turn on the calling
 * thread, and the scanner is started only after all three have returned.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;

import app.core2.AccountManager;

public final class CameraPasswordRefresher implements Runnable {
    public final ActivityIPCameraChangePassword activity;

    public CameraPasswordRefresher(ActivityIPCameraChangePassword activityIPCameraChangePassword) {
        this.activity = activityIPCameraChangePassword;
    }

    @Override
    public final void run() {
        AccountManager accountManager = AccountManager.instance;
        accountManager.refreshVisibleCameras();
        accountManager.refreshCameraInfo();
        accountManager.refreshStatus();
        this.activity.cameraScanner.start();
    }
}
