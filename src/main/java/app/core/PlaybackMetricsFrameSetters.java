/*
 * Static forwarders that each set one field: dropped video frames, media duration in milliseconds
 * and stream source on a playback metrics builder, and the link URI on a content info builder.
 * Arguments pass through unchanged, so any checks and API-level rules come from the platform
 * builders.
 */
package app.core;

import android.media.metrics.PlaybackMetrics;
import android.net.Uri;
import android.view.ContentInfo;

public final class PlaybackMetricsFrameSetters {
    public static void setVideoFramesDropped(final PlaybackMetrics.Builder builder, final int videoFramesDropped) {
        builder.setVideoFramesDropped(videoFramesDropped);
    }
    
    public static void setMediaDurationMillis(final PlaybackMetrics.Builder builder, final long mediaDurationMillis) {
        builder.setMediaDurationMillis(mediaDurationMillis);
    }
    
    public static void setLinkUri(final ContentInfo.Builder builder, final Uri linkUri) {
        builder.setLinkUri(linkUri);
    }
    
    public static void setStreamSource(final PlaybackMetrics.Builder builder, final int streamSource) {
        builder.setStreamSource(streamSource);
    }
}
