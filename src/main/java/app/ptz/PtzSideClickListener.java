/*
 * Single-step listener that maps its code to one command: 0 pans left, 1 pans right and any other
 * value zooms in.
 */
package app.ptz;

import android.view.View;

public final class PtzSideClickListener implements View.OnClickListener {
    public final int action;
    public final PtzCommands controller;

    public PtzSideClickListener(PtzCommands controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                controller.panLeft();
                break;
            case 1:
                controller.panRight();
                break;
            // bindListeners passes 2 here, for the zoom-in button.
            default:
                controller.zoomIn();
                break;
        }
    }
}
