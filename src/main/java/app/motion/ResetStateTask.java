/*
 * Calls resetDetection on the current detector and, unlike ResetTask, leaves its enabled flag
 * alone; without a state nothing happens.
 */
package app.motion;

/**
 * Reset the state of the detector.
 */
public final class ResetStateTask implements Runnable
{

    public final MotionController owner;


    public ResetStateTask(MotionController owner) {
            this.owner = owner;
        }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;

        if (theState != null) {
            theState.detector.resetDetection();
        }

    }

}
