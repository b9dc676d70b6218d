/*
 * Clears motionDetected, which FrameProcessTask sets when a crossing passes its enabled and frame
 * checks. recording is always false, so this task never sets the flag.
 */
package app.motion;

/**
 * Clear the "motion detected" flag.
 */
public final class SetRecordingTask implements Runnable {

    public final MotionController owner;
    public final boolean recording;


    public SetRecordingTask(MotionController owner) {
        this.owner = owner;
        this.recording = false;
    }


    @Override
    public final void run() {
        DetectorState theState = this.owner.state;

        if (theState != null) {
            theState.detector.motionDetected = recording;
        }
    }

}
