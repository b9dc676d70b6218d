package app.camera2;

/**
 * The live session: a CameraDevice whose encoded stream is published (CameraSession.current)
 * instead of written in chunks like VideoRecorder2.
 */
public final class VideoRecorder extends CameraDevice {
    public final String key;
    public final boolean isLive;
    public boolean audioEnabled = true;
    public boolean videoEnabled = true;
    public long startTimeMillis;

    public VideoRecorder(String key, RecordingEventListener listener, boolean isLive) {
        super(0);
        this.key = key;
        this.listener = listener;
        this.isLive = isLive;
    }

    @Override
    public final String getFileExtension() {
        return null;
    }

    @Override
    public final void resetStartTime() {
        startTimeMillis = 0L;
    }
}
