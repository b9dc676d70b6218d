/*
 * Continuous-mode listener that always re-enables every PTZ button first. Then, by kind, it stops
 * motion (0), starts a continuous tilt up (1) or, for any other kind, starts a continuous zoom in.
 */
package app.ptz;

import android.view.View;

public final class PtzStopClickListener implements View.OnClickListener {
    public final int kind;
    public final PtzControls controls;
    public final PtzCommands controller;

    public PtzStopClickListener(PtzControls controls, PtzCommands controller, int kind) {
        this.kind = kind;
        this.controls = controls;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        int variant = this.kind;
        PtzCommands controller = this.controller;
        PtzControls controls = this.controls;
        switch (variant) {
            // Kind 0 is bound to the stop button. stop() also calls enableAllButtons, so this
            // press restores the buttons twice.
            case 0:
                controls.enableAllButtons();
                controller.stop();
                return;
            case 1:
                controls.enableAllButtons();
                controller.tiltUpStart();
                return;
            default:
                controls.enableAllButtons();
                controller.zoomInStart();
                return;
        }
    }
}
