package app.live;

/**
 * Plain mutable holder without synchronization. The numbers start at 0 and active at false.
 */
public final class RecordingState {
    public boolean active = false;
    public int count;
    public long endTime;
    public long lastTime;
    public String label;
    public long startTime;
}
