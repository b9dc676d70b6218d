package app.callbacks;

import app.ptz.PtzControls;
import app.ptz.PtzController;

import io.reactivex.functions.Consumer;

/**
 * Success side of one PTZ request; the error side is {@link app.adapter.DeselectCallback}, which
 * updates the same two request flags the same way.
 */
public final class PtzResultCallback implements Consumer {
    public final PtzController.PtzRequestFlag flag;
    public final PtzController.PtzRequestFlag secondFlag;
    public final PtzController controller;
    public final String buttonName;

    public PtzResultCallback(PtzController.PtzRequestFlag flag, PtzController.PtzRequestFlag secondFlag, PtzController controller, String buttonName) {
        this.flag = flag;
        this.secondFlag = secondFlag;
        this.controller = controller;
        this.buttonName = buttonName;
    }

    @Override
    public final void accept(Object response) {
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
