/*
 * Holds the audio-alert state: the threshold taken from stored settings, whether audio is active,
 * and the last alert time in seconds. The Runnable tasks built on this monitor share it.
 */
package app.audio;

import android.content.SharedPreferences;
import android.os.Handler;

import com.pelvilor.utils.PreferenceKeys;

import app.live.MetadataQueue;

import app.pelvilor.util.PelvilorUtils;

public final class AudioMonitor {

    // ===== Callback from AudioMonitor back to Activity =====
    public interface Callback {

    }

    // Dependencies
    public final SharedPreferences prefs;
    public final Callback listener;
    public final Handler handler;
    public final MetadataQueue logger = MetadataQueue.instance;

    // State
    public int sensitivity = 0;
    public boolean active = false;
    public long lastTime = 0L;
    // Constructor
    public AudioMonitor(SharedPreferences prefs, Callback listener, Handler handler) {
        this.prefs = prefs;
        this.listener = listener;
        this.handler = handler;
    }

    // ===== Public API =====

    // Reads the stored audio sensitivity setting and maps it to a threshold
    public final void updateSensitivity() {
        SharedPreferences p = prefs;
        int index = PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY;
        boolean enoughSpace = PelvilorUtils.hasEnoughSpace;
        try {
            // Falls back to the default index when the key is absent, and a stored value that
            // cannot be parsed sets index 0.
            if (p.contains("AudioSensitivity")) {
                index = PelvilorUtils.toInt(PelvilorUtils.getPreferenceValue(p, "AudioSensitivity"));
            }
        } catch (Exception e) {
            e.toString();
            index = 0;
        }
        // The index must lie in 0 to 10 or this lookup throws; e.g. a stored 3 gives sensitivity
        // 40.
        sensitivity = THRESHOLDS[index];
    }
    /**
     * Ascending levels by index; AudioStartEventTask also maps a measured level back to the
     * highest index it reaches.
     */
    public static final int[] THRESHOLDS = { 0, 10, 25, 40, 55, 70, 85, 100, 120, 150, 200 };
}
