/*
 * Clears holdStartAlert on the current detector, since active is always false. FrameProcessTask
 * sends a pending start alert only after this clear.
 */
package app.motion;

/**
 * Clear the flag that holds back the start alert.
 */
public final class SetActiveTask implements Runnable
{

    public final MotionController owner;
    public final boolean active;


    public SetActiveTask(MotionController owner) {
            this.owner = owner;
            this.active = false;
        }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;

        if (theState != null) {
            theState.detector.holdStartAlert = this.active;
        }
    }

}
