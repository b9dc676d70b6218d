/*
 * Plain holder of a flag value and a timestamp, both zero until assigned.
 */
package app.core2;

public final class ElapsedTracker {
    public int flags = 0;
    public long timestamp = 0;

    public final long getTimestamp() {
        return this.timestamp;
    }
}
