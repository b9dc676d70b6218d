package app.live;

/**
 * Live-stream health counters of the recorder, reported in the stop event (MetadataQueue):
 * when the stream was last restarted, when it last failed, and how many failures there were.
 */
public final class StreamStats {
    public static long lastRestartTime = 0L;
    public static long lastStreamErrorTime = 0L;
    public static long streamErrorCount = 0L;
}
