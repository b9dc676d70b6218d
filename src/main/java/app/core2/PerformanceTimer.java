/*
 * Times a named action and reports it once as a "timing" event through MetadataQueue. The intended
 * order is begin(), which resets state and captures the network type and app version; then
 * start(); then any number of mark() calls; then stop(). record() stores an entry, a label mapped
 * to seconds, only while running and not yet sent. stop() builds the event from the action, the
 * entries and the context and network fields, queues it, and sets sent so it goes out only once
 * per begin().
 */
package app.core2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerformanceTimer {
    public boolean sent;
    public String action;
    public final Context appContext;
    public JSONObject context;
    public ArrayList<Object> entries;
    public JSONObject networkInfo;
    /**
     * Value of now() when the last entry was stored. While it is 0, mark() records 0.
     */
    public double lastTime;
    /**
     * Milliseconds added by now() only when its magnitude exceeds 20. For example, 15 is ignored
     * and -50 subtracts 50 ms.
     */
    public double offset;
    public double startTime;
    public boolean running;
    public boolean started;

    public PerformanceTimer(ActivityPelvilorActivity activityPelvilorActivity) {
        this.appContext = activityPelvilorActivity;
    }

    public final void stop() {
        if (this.running && this.started) {
            // "stop" stores an absolute clock reading, as "start" does, while "total" is the time
            // elapsed since start().
            record(now(), "stop", true);
            record(now() - this.startTime, "total", false);
            this.running = false;
        }
        if (!this.sent) {
            String actionName = this.action;
            JSONObject contextData = this.context;
            JSONObject networkData = this.networkInfo;
            MetadataQueue.EventBuilder eventBuilder = MetadataQueue.instance.eventBuilder;
            eventBuilder.getClass();
            JSONObject event = MetadataQueue.EventBuilder.makeEvent("timing");
            ArrayList data = new ArrayList();
            // Entries are copied into a plain list. Any exception here, such as entries being
            // null, is swallowed and leaves the copy partial.
            try {
                for (int i = 0; i < this.entries.size(); i++) {
                    data.add(this.entries.get(i));
                }
            } catch (Exception e) {
                MetadataQueue queue = MetadataQueue.instance;
                e.toString();
            }
            // Context and network keys are merged into "value", and a repeated key overwrites the
            // earlier one. A failure part-way keeps the keys already put.
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("action", actionName);
                value.put("data", new JSONArray(data));
                Iterator contextKeys = contextData.keys();
                while (contextKeys.hasNext()) {
                    String key = (String) contextKeys.next();
                    value.put(key, contextData.get(key));
                }
                Iterator networkKeys = networkData.keys();
                while (networkKeys.hasNext()) {
                    String key = (String) networkKeys.next();
                    value.put(key, networkData.get(key));
                }
            } catch (Exception e2) {
                MetadataQueue queue = MetadataQueue.instance;
                e2.getMessage();
            }
            // The event is queued even when filling it failed above.
            MetadataQueue.instance.addEvent(event, true);
            this.sent = true;
        }
    }

    public final double now() {
        // apply the clock offset only when it is significant
        if (Math.abs(this.offset) > 20.0d) {
            double currentTimeMillis = System.currentTimeMillis();
            double offsetMillis = this.offset;
            Double.isNaN(currentTimeMillis);
            return currentTimeMillis + offsetMillis;
        }
        return System.currentTimeMillis();
    }

    public final void begin(String actionName) {
        this.entries = new ArrayList<>();
        this.action = actionName;
        this.running = false;
        this.sent = false;
        this.started = false;
        // A null active network is reported as "offline".
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
        // Type 0 (ConnectivityManager.TYPE_MOBILE) is labelled "wwan", and any other connected
        // type "wifi".
        String network = activeNetworkInfo == null || !activeNetworkInfo.isConnected() ? "offline" : activeNetworkInfo.getType() != 0 ? "wifi" : activeNetworkInfo.getType() == 0 ? "wwan" : "unknown";
        String version = PelvilorUtils.getVersionName();
        this.networkInfo = new JSONObject();
        try {
            this.networkInfo.put("network", network);
            this.networkInfo.put("version", version);
        } catch (JSONException e) {
        }
    }

    public final void mark(String label) {
        // Records the gap since the previously stored entry, not since start().
        record(this.lastTime > 0.0d ? now() - this.lastTime : 0.0d, label, true);
    }

    public final void record(double millis, String label, boolean limited) {
        if (this.running && !this.sent) {
            // Limited entries stop once the list holds more than 25. At 26 entries a mark is
            // dropped, but the unlimited "total" is still added.
            if (limited && this.entries.size() > 25) {
                return;
            }
            double time = now();
            // Converts milliseconds to seconds with two decimals, so 1234 gives "1.23".
            // String.format uses the default locale, so the separator may be a comma.
            String seconds = String.format("%.2f", Double.valueOf(millis / 1000.0d));
            JSONObject entry = new JSONObject();
            try {
                entry.put(label, seconds);
            } catch (JSONException e) {
            }
            this.entries.add(entry);
            this.lastTime = time;
        }
    }

    public final void start() {
        this.running = true;
        // running is set first so record() accepts the "start" entry. startTime is taken after it,
        // so "total" is measured from just after that entry.
        record(now(), "start", true);
        this.startTime = now();
    }
}
