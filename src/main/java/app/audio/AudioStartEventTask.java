/*
 * Handles the start of an audio event. If the measured level reaches the monitor's threshold, it
 * marks audio active. Unless an alert is already running, it also logs an audio alert event to the
 * metadata queue and starts the camera alert.
 */
package app.audio;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.util.TimeZone;

import app.live.MetadataQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioStartEventTask implements Runnable {
    public final AudioMonitor monitor;
    public final int sensitivityLevel;
    public AudioStartEventTask(AudioMonitor monitor, int sensitivityLevel) {
        this.monitor = monitor;
        this.sensitivityLevel = sensitivityLevel;
    }

    @Override
    public final void run() {
        AudioMonitor m = this.monitor;
        final int level = this.sensitivityLevel;
        // Levels below the threshold return at once, leaving active and lastTime unchanged.
        if (level < m.sensitivity) return;
        long now2 = System.currentTimeMillis();
        m.active = true;

        if (!ActivityCamera.alertActive) {
            // Whole seconds; this serves as the event id and is the time passed to startAlert.
            long ts = System.currentTimeMillis() / 1000L;
            m.lastTime = ts;
            MetadataQueue.EventBuilder builder = m.logger.eventBuilder;
            MetadataQueue instance = MetadataQueue.instance;
            JSONObject root = MetadataQueue.EventBuilder.makeEvent("alert");
            TimeZone tz = TimeZone.getDefault();
            int offsetMillis = tz.getOffset(ts * 1000L);
            // e.g. a zone at UTC+5:30 gives 19800000 ms, so 5.5 hours.
            double offsetHours = offsetMillis / 3600000.0;
            try {
                JSONObject value = root.getJSONObject("value");
                value.put("t", "audio");
                value.put("id", ts);
                value.put("tz", offsetHours);
                value.put("loc", tz.getID());
                value.put("e", "start");
                value.put("smx", "0");
                value.put("hasvideo", 0);
                int idx = 0;
                // Picks the highest threshold index the level meets; e.g. level 60 gives 4, sent
                // as "04".
                for (int i = 0; i < 11; i++) {
                    if (level >= AudioMonitor.THRESHOLDS[i]) idx = i;
                }
                value.put("aud", String.format("%02x", idx));
                value.put("rom", ActivityCamera.recordOnMotion);
                value.toString(2);
            } catch (JSONException e) {
                MetadataQueue inst = MetadataQueue.instance;
                e.getMessage();
            }
            // The event is queued even if a put failed, holding whatever fields were set before
            // the failure.
            m.logger.addEvent(root, true);

            // The listener must be an ActivityCamera or this cast throws.
            ActivityCamera camera = (ActivityCamera) m.listener;
            ActivityCamera.audioAlertLevel = level;
            camera.startAlert(m.lastTime, "audio");
        }
    }
}
