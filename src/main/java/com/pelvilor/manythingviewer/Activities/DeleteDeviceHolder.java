package com.pelvilor.manythingviewer.Activities;

import app.clip.DeviceListAdapter;
import app.core2.CameraDevice;

/**
 * The device list's callback for the hide and delete buttons of a camera cell. Hiding is the
 * activity's own step (onHideDevice); deleting goes through DeleteConfirmCallback and
 * DeleteDeviceCallback.
 */
public abstract class DeleteDeviceHolder implements DeviceListAdapter.Callback {

    public final ActivityDeviceList activity;

    public DeleteDeviceHolder(ActivityDeviceList activity) {
        this.activity = activity;
    }

    /** Removes the camera from the visible list. */
    public abstract void onHideDevice(CameraDevice device);

    /** "Hide" was chosen in the hide-or-delete dialog of an owned camera. */
    public final void onDeviceSelected(CameraDevice device) {
        onHideDevice(device);
    }

    /** A camera of another account cannot be deleted, so it is hidden without asking. */
    public final void onDeviceAction(CameraDevice device) {
        onHideDevice(device);
    }
}
