/*
 * Stores a new sensitivity index, then calls updateThresholds, which reads state.sensitivity, so
 * the order matters. updateThresholds looks the threshold up in SensitivityLevels.thresholds, so a
 * value outside 0 to 10 makes the lookup throw.
 */
package app.motion;

public final class SetSensitivityTask implements Runnable
{

    public final MotionController owner;
    public final int sensitivity;


    public SetSensitivityTask(MotionController owner, int sensitivity) {
        this.owner = owner;
        this.sensitivity = sensitivity;

    }


    @Override
    public final void run() {
        // ensure that the detector state is still defined
        DetectorState theState = this.owner.state;

        if (theState != null)
        {
            Object[] formatArgs = new Object[]{theState.sensitivity, this.sensitivity};
            String.format("updating mMotionSensitivity from %s to %s", formatArgs);

            theState.sensitivity = sensitivity;
            theState.detector.updateThresholds();
        }

    }

}
