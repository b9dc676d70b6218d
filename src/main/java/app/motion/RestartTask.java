package app.motion;

import detection.DetectorBase;

/**
 * Restart the detector,,,
 *  - this uses the activity's preferences and listener (call-back listener)
 */
public final class RestartTask implements Runnable
{

    public final MotionController owner;


    public RestartTask(MotionController owner) {
            this.owner = owner;
        }


    @Override
    public final void run() {

        MotionController controller = this.owner ;

        if (controller.state != null)
        {
            // ensure that this gets reset
            final DetectorBase base = controller.state.detector ;
            // The old detector is disabled so it stops alerting even if it is still referenced.
            base.resetDetection();
            base.enabled = false;

        }
        // regardless of whether or not the detector state exists, set a new motion state
        controller.state = new DetectorState(controller.preferences, controller.listener);
        controller.state.detector.enabled = true;
    }

}
