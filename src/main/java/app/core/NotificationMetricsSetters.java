/*
 * Static pass-throughs, each calling one platform builder method on a notification big-picture
 * style or a playback metrics builder. Each argument is forwarded unchanged, so value ranges and
 * API-level requirements are those of the platform method.
 */
package app.core;

import android.app.Notification;
import android.media.metrics.PlaybackMetrics;

public final class NotificationMetricsSetters {
    public static void setShowBigPictureWhenCollapsed(final Notification.BigPictureStyle bigPictureStyle, final boolean showBigPictureWhenCollapsed) {
        bigPictureStyle.showBigPictureWhenCollapsed(showBigPictureWhenCollapsed);
    }
    
    public static void setPlaybackType(final PlaybackMetrics.Builder builder, final int playbackType) {
        builder.setPlaybackType(playbackType);
    }
    
    public static void setVideoFramesPlayed(final PlaybackMetrics.Builder builder, final int videoFramesPlayed) {
        builder.setVideoFramesPlayed(videoFramesPlayed);
    }
}
