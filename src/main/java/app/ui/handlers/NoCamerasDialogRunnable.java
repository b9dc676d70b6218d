/*
 * Checks whether the change-password screen's camera adapter is still empty. If it is, the
 * runnable stops the camera scan, tells the activity that discovery stopped, and shows a
 * no-cameras-found dialog whose listener ignores its callbacks. If any camera is listed, the run
 * does nothing, so a scan that has found cameras keeps going.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;
import com.pelvilor.manythingviewer.R;

import app.core2.InfoDialogFragment;
import app.pelvilor.util.PelvilorUtils;

public final class NoCamerasDialogRunnable implements Runnable {
    public final ActivityIPCameraChangePassword activity;

    public NoCamerasDialogRunnable(ActivityIPCameraChangePassword activityIPCameraChangePassword) {
        this.activity = activityIPCameraChangePassword;
    }

    @Override
    public final void run() {
        ActivityIPCameraChangePassword activityIPCameraChangePassword = this.activity;
        if (activityIPCameraChangePassword.cameraAdapter.getCount() == 0) {
            activityIPCameraChangePassword.cameraScanner.stop();
            activityIPCameraChangePassword.onDiscoveryStopped();
            activityIPCameraChangePassword.showDialog(PelvilorUtils.getTranslatedString(activityIPCameraChangePassword, R.string.no_cameras_found), PelvilorUtils.getTranslatedString(activityIPCameraChangePassword, R.string.no_compatible_cameras_found), 0,
                    new EmptyDialogListener());
        }
    }

    // Dialog listener that ignores every callback.
    public static final class EmptyDialogListener implements InfoDialogFragment.DialogListener {
        @Override
        public final void onClosed(int i) {}

        @Override
        public final void onShown() {}
    }
}
