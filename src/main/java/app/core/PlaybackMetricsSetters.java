/*
 * Static forwarders that set stream type, network bytes read and audio underrun count on a
 * playback metrics builder, and flags on a content info builder. Nothing is checked or converted
 * before the platform call.
 */
package app.core;

import android.media.metrics.PlaybackMetrics;
import android.view.ContentInfo;

public final class PlaybackMetricsSetters {
    public static void setStreamType(final PlaybackMetrics.Builder builder, final int streamType) {
        builder.setStreamType(streamType);
    }
    
    public static void setNetworkBytesRead(final PlaybackMetrics.Builder builder, final long n) {
        builder.setNetworkBytesRead(n);
    }
    
    public static void setFlags(final ContentInfo.Builder builder, final int flags) {
        builder.setFlags(flags);
    }
    
    public static void setAudioUnderrunCount(final PlaybackMetrics.Builder builder, final int audioUnderrunCount) {
        builder.setAudioUnderrunCount(audioUnderrunCount);
    }
}
