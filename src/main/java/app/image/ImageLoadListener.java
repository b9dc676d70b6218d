package app.image;

/**
 * Counters of the recorder's encoder start-ups: count is reset when MediaRecorder has started
 * (CameraDevice) and retryCount when a chunk recording has started (VideoRecorder2).
 */
public final class ImageLoadListener {
    public static volatile int count = 0;
    public static volatile int retryCount = 0;

    public static void reset() {
        count = 0;
        retryCount = 0;
    }
}
