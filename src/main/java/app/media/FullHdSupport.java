package app.media;

import android.media.MediaCodecInfo;

/** Whether a decoder plays full HD: 1920x1080 at 60 frames per second. */
public final class FullHdSupport {
    public static boolean isSupported(MediaCodecInfo.VideoCapabilities videoCaps) {
        return videoCaps.areSizeAndRateSupported(1920, 1080, 60);
    }
}
