/*
 * Calls resetDetection, then disables the detector; FrameProcessTask's start check needs enabled,
 * so frames stop starting motion until RestartTask or RecreateTask builds an enabled detector.
 */
package app.motion;

import detection.DetectorBase;

/**
 * Reset the motion detection state.
 */
public final class ResetTask implements Runnable
{

    public final MotionController owner;


    public ResetTask(MotionController owner) {
            this.owner = owner;
        }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;

        if (theState != null) {
            final DetectorBase base = theState.detector;
            base.resetDetection();
            // Turn off the motion detection
            base.enabled = false;
        }
    }

}
