package app.motion;

/**
 * Recreate the detector,,,
 *  - this uses the activity's preferences and listener (call-back listener)
 */
public final class RecreateTask implements Runnable {

    public final MotionController owner;


    public RecreateTask(MotionController owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {

        MotionController controller = this.owner;

        // Unlike RestartTask, the old detector is neither reset nor disabled.
        controller.state = new DetectorState(controller.preferences, controller.listener);
        controller.state.detector.enabled = true;
    }

}
