/*
 * Continuous-mode zoom-out listener: re-enables every PTZ button, then starts a continuous zoom
 * out.
 */
package app.ptz;

import android.view.View;

public final class PtzResetClickListener implements View.OnClickListener {
    public final PtzControls controls;
    public final PtzCommands controller;

    public PtzResetClickListener(PtzControls controls, PtzCommands controller) {
        this.controls = controls;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Buttons are restored before the command, so any that were left disabled become usable
        // again.
        controls.enableAllButtons();
        controller.zoomOutStart();
    }
}
