package app.recording;

import android.hardware.Camera;

/**
 * Recorder-wide camera settings: the recording size picked by CameraDevice.startCamera, the number
 * of live streams started in this session, and the chunk lengths (seconds) the server may set.
 */
public final class CameraConfig {
    public static Camera.Size recordSize;
    public static int streamCount = 0;
    public static int chunkLengthInAlert = 30;
    public static int chunkLengthInBC = 60;
}
