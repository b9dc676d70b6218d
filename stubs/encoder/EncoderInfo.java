// Stand-in for libstreaming's EncoderDebugger (renamed in the app): finds an H.264 encoder and a
// YUV420 colour format it accepts for the given size, and the frame converter to match. The real
// one also test-encodes and caches the result in the preferences; this one reads the cache it
// wrote and otherwise picks from MediaCodecList.
package encoder;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class EncoderInfo {
    private static final String MIME = "video/avc";
    public final SharedPreferences prefs;
    public final int width;
    public final int height;
    public String encoderName;
    public int colorFormat;
    public FrameConverter converter;

    public EncoderInfo(SharedPreferences prefs, int width, int height) {
        this.prefs = prefs;
        this.width = width;
        this.height = height;
    }

    public void detect() {
        final String key = "libstreaming-" + width + "x" + height;
        if (prefs != null && prefs.contains(key + "-name")) {
            encoderName = prefs.getString(key + "-name", null);
            colorFormat = prefs.getInt(key + "-color", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        } else {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count && encoderName == null; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(MIME)) continue;
                    for (int format : info.getCapabilitiesForType(MIME).colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                                || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            encoderName = info.getName();
                            colorFormat = format;
                            break;
                        }
                    }
                    if (encoderName != null) break;
                }
            }
            if (encoderName == null) {
                throw new RuntimeException("No usable encoder for " + MIME);
            }
            if (prefs != null) {
                prefs.edit().putString(key + "-name", encoderName).putInt(key + "-color", colorFormat).apply();
            }
        }
        converter = new FrameConverter(width, height, colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
    }
}
