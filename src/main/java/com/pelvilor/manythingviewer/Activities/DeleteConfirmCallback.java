/*
 * Listener for a device menu dialog: close code 0 opens a second confirmation dialog, and code 1
 * hands the device back to the holder.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.R;

import app.core2.CameraDevice;
import app.core2.InfoDialogFragment;

/**
 * Handles the device menu choice: 0 asks for delete confirmation, 1 is passed
 * back to the device list. The menu is closed afterwards in every case.
 */
public final class DeleteConfirmCallback implements InfoDialogFragment.DialogListener {

    public final CameraDevice device;
    public final DeleteDeviceHolder owner;

    public DeleteConfirmCallback(DeleteDeviceHolder owner, CameraDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onClosed(int code) {

        CameraDevice cameraDevice = device;
        DeleteDeviceHolder owner = this.owner;
        // Codes other than 0 and 1 take neither branch but still reach the dismiss below.
        if (code == 0) {
            ActivityDeviceList activity = owner.activity;

            String msg = activity.getString(R.string.are_you_sure);
            String cameraWillDeleted = activity.getString(R.string.camera_will_be_deleted);
            // The confirmation dialog is opened with id 24, and its close code goes to
            // DeleteDeviceCallback with the same holder and device.
            activity.showDialog(msg, cameraWillDeleted, 24, new DeleteDeviceCallback(owner, cameraDevice));
        } else if (code == 1) {
            owner.onDeviceSelected(cameraDevice);
        }

        // Runs for every close code, so this menu dialog is dismissed even right after showDialog
        // was asked to open the confirmation.
        ActivityDeviceList activity = owner.activity;
        activity.dismissDialog();
    }

    @Override public final void onShown() {}
}
