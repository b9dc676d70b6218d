package app.actions;

import app.ptz.PtzControls;
import app.ptz.PtzController;

/**
 * Runs two seconds after a PTZ request starts (kind 1). The request's result callbacks and this
 * action share the two request flags: whichever of them comes second restores the button, so a
 * button stays disabled for at least two seconds and until the request has finished.
 */
public final class DelayedAction implements Runnable {
    public final PtzController controller;
    public final PtzController.PtzRequestFlag flag;
    public final PtzController.PtzRequestFlag secondFlag;
    public final String buttonName;
    public final int kind;

    public DelayedAction(PtzController controller, PtzController.PtzRequestFlag flag, PtzController.PtzRequestFlag secondFlag, String buttonName, int kind) {
        this.controller = controller;
        this.flag = flag;
        this.secondFlag = secondFlag;
        this.buttonName = buttonName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        synchronized (controller) {
            if (!flag.pending) {
                secondFlag.pending = false;
            } else {
                PtzControls ptzControls = controller.controls;
                if (ptzControls != null) {
                    PtzControls.applyArrowImage(ptzControls.findButtonByName(buttonName));
                }
            }
            flag.pending = true;
        }
    }
}
