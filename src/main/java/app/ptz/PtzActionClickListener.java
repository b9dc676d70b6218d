/*
 * Single-step click listener that maps an action code to one PTZ command: 0 zooms out, 1 tilts up
 * and any other value tilts down.
 */
package app.ptz;

import android.view.View;

public final class PtzActionClickListener implements View.OnClickListener {
    public final int action;
    public final PtzCommands controller;

    public PtzActionClickListener(PtzCommands controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                controller.zoomOut();
                break;
            case 1:
                controller.tiltUp();
                break;
            // Any code other than 0 or 1 lands here; bindListeners passes 2 for the down button.
            default:
                controller.tiltDown();
                break;
        }
    }
}
