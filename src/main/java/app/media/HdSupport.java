package app.media;

import android.media.MediaCodecInfo;

/** Whether a decoder plays HD: 1280x720 at 30 frames per second. */
public final class HdSupport {
    public static boolean isSupported(MediaCodecInfo.VideoCapabilities videoCaps) {
        return videoCaps.areSizeAndRateSupported(1280, 720, 30);
    }
}
