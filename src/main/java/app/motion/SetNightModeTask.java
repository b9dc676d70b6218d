package app.motion;

/**
 * Set the "Night Mode" state to TRUE or FALSE.
 */
public final class SetNightModeTask implements Runnable
{

    public final MotionController owner;
    public final boolean night;


    public SetNightModeTask(MotionController owner, boolean night) {
        this.owner = owner;
        this.night = night;
    }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;
        // ensure that the detector state is still defined
        if (theState != null) {

            if (this.night) {
                // autoAdjust only reaches the detector at the next updateThresholds call, e.g. the
                // next sensitivity change.
                theState.autoAdjust = 1;
            } else {
                theState.autoAdjust = 0;
            }
        }
    }

}
