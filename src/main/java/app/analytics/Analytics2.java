package app.analytics;

import app.camera3.CameraDevice;
import app.live.MetadataQueue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics of the cloud-adapter setup screens, built over the upload queue: every step is one
 * "cloud_adapter_setup" event of the form {"action", ...properties}, added with flush so the
 * queue writes it to a .met file and uploads it. A (type, value) pair is a plain string event.
 */
public class Analytics2 {
    public static final String CHANNEL = "cloud_adapter_setup";

    public final MetadataQueue queue;

    public Analytics2(MetadataQueue queue) {
        this.queue = queue;
    }

    public MetadataQueue getEventQueue() {
        return queue;
    }

    public void logEvent(String action) {
        logEvent(action, (JSONObject) null);
    }

    /** The properties are copied next to the action; null sends the action alone. */
    public void logEvent(String action, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", action);
            if (properties != null) {
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    event.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            e.toString();
        }
        queue.addEvent(queue.eventBuilder.makeValueEvent(CHANNEL, event), true);
    }

    /** A string event: type is the event name and value the step reached, e.g. ("unlink_adapter", "uninstall_action_success"). */
    public void logEvent(String type, String value) {
        queue.addEvent(queue.eventBuilder.makeStringEvent(type, value), true);
    }

    public void logEventWith(String action, JSONObject properties) {
        logEvent(action, properties);
    }

    /** The action with an "error" property holding the message. */
    public void logError(String action, String message) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("error", message);
        } catch (JSONException e) {
            e.toString();
        }
        logEvent(action, properties);
    }

    /** The action with a "device" object describing the camera; properties may be null. */
    public void logDeviceEvent(String action, CameraDevice device, JSONObject properties) {
        JSONObject event = properties != null ? properties : new JSONObject();
        if (device != null) {
            JSONObject camera = new JSONObject();
            try {
                camera.put("manufacturer", device.manufacturer);
                camera.put("model", device.model);
                camera.put("firmware", device.firmware);
                camera.put("serial", device.serialNumber);
                camera.put("mac", device.macAddress);
                camera.put("host", device.hostAddress);
                event.put("device", camera);
            } catch (JSONException e) {
                e.toString();
            }
        }
        logEvent(action, event);
    }

    public void track(String action) {
        logEvent(action);
    }

    public void track(String action, JSONObject properties) {
        logEvent(action, properties);
    }

    public void track(String type, String value) {
        logEvent(type, value);
    }
}
