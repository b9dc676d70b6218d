/*
 * Receives the outcome of configuring one camera whose install CameraSelectFragment.enable
 * started, updates that camera's state flags, and asks the fragment to refresh its list and tell
 * its listener the selection changed.
 */
package app.evvinor.fragments;

import com.pelvilor.manythingviewer.R;

import app.camera3.CameraDevice;

public final class DeviceConfigCallback implements app.login.SyncCallback {

    public final CameraSelectFragment fragment;
    public final CameraDevice camera;

    public DeviceConfigCallback(CameraSelectFragment fragment, CameraDevice camera) {
        this.fragment = fragment;
        this.camera = camera;
    }

    @Override
    public void onConfigured() {
        // Clearing rebooting lets the forward button proceed, since it stops while any selected
        // camera is both requested and rebooting.
        camera.rebooting = false;
        camera.installFinished = true;

        fragment.refreshDeviceList();
    }

    @Override
    public void onConfigFailed() {
        camera.rebooting = false;
        // Resetting every flag returns the camera to its unselected state so it can be enabled
        // again.
        camera.installRequested = false;
        camera.needsUpdate = false;
        camera.installFinished = false;
        fragment.refreshDeviceList();
        fragment.showToast(String.format(fragment.getStringSafe(R.string.failed_to_configure_device), camera.modelName));
    }
}
