package app.scheduling.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.schedule.model.ScheduleEvent;
import app.schedule.model.ScheduleJson;
import app.schedule.request.RequestCallback;
import app.schedule.request.ScheduleRequest;
import app.scheduling.FilterCategory;

/**
 * Single-event changes to a device's schedules on the account server
 * (<authenticatorUrl>/schedule/<deviceId>[/event], the account id as "uid"), plus apply-to-all.
 * Results go to the callback on the calling thread.
 */
public final class ApiRequest {
    public final String accountId;
    public final String deviceId;
    public final String token;
    public final RequestCallback<JSONObject> callback;

    public ApiRequest(String accountId, String deviceId, String token, RequestCallback<JSONObject> callback) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.token = token;
        this.callback = callback;
    }

    public String url() {
        return AccountManager.instance.authenticatorUrl + "/schedule/" + deviceId;
    }

    public List<NameValuePair> query() {
        List<NameValuePair> query = new ArrayList<>();
        query.add(new BasicNameValuePair("uid", accountId));
        return query;
    }

    public void add(ScheduleEvent event) {
        try {
            ScheduleRequest.send(url() + "/event", "POST", ScheduleJson.toJson(event), query(), token, callback);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }

    /** replaceParam is "localtimeToReplace=HH:mm:ss" when the event replaces another, or "". */
    public void update(ScheduleEvent event, String replaceParam) {
        List<NameValuePair> query = query();
        if (replaceParam != null && replaceParam.contains("=")) {
            String[] pair = replaceParam.split("=", 2);
            query.add(new BasicNameValuePair(pair[0], pair[1]));
        }
        try {
            ScheduleRequest.send(url() + "/event", "PUT", ScheduleJson.toJson(event), query, token, callback);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }

    public void delete(ScheduleEvent event) {
        List<NameValuePair> query = query();
        query.add(new BasicNameValuePair("day", String.valueOf(event.getDay())));
        query.add(new BasicNameValuePair("localtime", event.getTime()));
        query.add(new BasicNameValuePair("type", event.getType()));
        ScheduleRequest.send(url() + "/event", "DELETE", null, query, token, callback);
    }

    /** Deletes every event of the filter's type on the given days. */
    public void deleteDays(FilterCategory filter, Set<Integer> days) {
        List<NameValuePair> query = query();
        query.add(new BasicNameValuePair("type", filter.toString()));
        StringBuilder list = new StringBuilder();
        for (Integer day : days) {
            list.append(list.length() > 0 ? "," : "").append(day);
        }
        query.add(new BasicNameValuePair("days", list.toString()));
        ScheduleRequest.send(url(), "DELETE", null, query, token, callback);
    }

    /** Replaces the filter's schedules of every listed camera with the given ones. */
    public void applyToAll(List<ScheduleEvent> schedules, String sourceDeviceId, List<String> cameraIds, FilterCategory filter) {
        try {
            JSONObject body = new JSONObject();
            body.put("source", sourceDeviceId);
            body.put("type", filter.toString());
            body.put("cameras", new JSONArray(cameraIds));
            body.put("schedules", new JSONArray(ScheduleJson.toJson(schedules)));
            ScheduleRequest.send(AccountManager.instance.authenticatorUrl + "/schedule/apply", "POST", body, query(), token, callback);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }
}
