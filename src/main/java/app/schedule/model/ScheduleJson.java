package app.schedule.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts schedules to and from the server's form: {"result":[{"day","localtime","action",
 * "type","repeat"}, ...]}.
 */
public final class ScheduleJson {

    /** The events of a saved response, or null when it cannot be parsed. */
    public static List<ScheduleEvent> fromJson(String raw) {
        try {
            JSONArray array = new JSONObject(raw).getJSONArray("result");
            List<ScheduleEvent> events = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ScheduleEvent event = new ScheduleEvent();
                event.setDay(item.getInt("day"));
                event.setTime(item.getString("localtime"));
                event.setAction(item.optInt("action"));
                event.setType(item.optString("type"));
                event.setRepeat(item.optInt("repeat", 1));
                events.add(event);
            }
            return events;
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject toJson(ScheduleEvent event) throws JSONException {
        return new JSONObject().put("day", event.getDay()).put("localtime", event.getTime())
                .put("action", event.getAction()).put("type", event.getType()).put("repeat", event.repeat);
    }

    /** A JSON array of the events, or null when one cannot be written. */
    public static String toJson(List<ScheduleEvent> events) {
        JSONArray array = new JSONArray();
        try {
            for (ScheduleEvent event : events) {
                array.put(toJson(event));
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }
}
