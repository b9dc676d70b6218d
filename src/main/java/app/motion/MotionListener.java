package app.motion;

/**
 * The party told about motion (the recorder activity); MotionDetector casts it back to
 * ActivityCamera to start an alert.
 */
public interface MotionListener {
}
