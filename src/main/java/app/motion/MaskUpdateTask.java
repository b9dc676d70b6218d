/*
 * Swaps in a new block mask, if a state exists; FrameProcessTask reads state.mask on each run, so
 * the change applies from the next frame.
 */
package app.motion;

/**
 * Replace the mask of the detector state.
 */
public final class MaskUpdateTask implements Runnable {

    public final MotionController owner;
    public final boolean[][] mask;


    public MaskUpdateTask(MotionController owner, boolean[][] mask) {
        this.owner = owner;
        this.mask = mask;
    }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;

        if (theState != null)
        {
            theState.mask = this.mask;
        }
    }

}
