/*
 * Serializable holder for one camera recording entry: the constructor fills timing, state, camera
 * id and connection credentials, while model, label and videoUrl start null and are set directly
 * on the public fields.
 */
package app.core2;

public final class CameraRecord implements java.io.Serializable {
    public ClipItem model;
    public long timestamp;
    public long startTime;
    public long endTime;
    public boolean active;
    /**
     * cameraId is the only final field and is fixed at construction; every other field can be
     * reassigned later.
     */
    public final String cameraId;
    public long duration;
    public boolean recording;
    public String host;
    public String user;
    public String password;
    public boolean enabled;
    public String label;
    public String videoUrl;

    public CameraRecord(long timestamp, long startTime, long endTime, boolean active, String cameraId, long duration, boolean recording, boolean enabled, String host, String user, String password) {
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.active = active;
        this.cameraId = cameraId;
        this.duration = duration;
        this.recording = recording;
        this.host = host;
        this.user = user;
        this.password = password;
        this.enabled = enabled;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getStartTime() {
        return this.startTime;
    }
}
