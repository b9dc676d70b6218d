package app.devicesetup;

import app.core2.InfoDialogFragment;

/**
 * Receives the user's choice in a dialog shown during the setup flow.
 *
 * <p>Button 0 marks the camera as locked and continues by checking the
 * account status. Any other button puts the controller into the FAILURE
 * state; buttons other than 1 also clear the locked flag.
 */
public final class DialogResultCallback implements InfoDialogFragment.DialogListener {

    public final CameraSetupTask controller;

    public DialogResultCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onClosed(int whichButton) {
        if (whichButton == 0) {
            controller.device.locked = true;

            controller.checkAccountStatus();
        } else {
            // Button 1 fails without touching the locked flag, so the flag keeps whatever value it
            // had.
            if (whichButton == 1) {
                controller.setProgress(-2, "FAILURE");
            } else {
                controller.device.locked = false;
                controller.setProgress(-2, "FAILURE");
            }
        }
    }

    @Override
    public final void onShown() {
        // No-op
    }
}
