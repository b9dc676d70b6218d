package app.schedule.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.HttpUtil;
import app.schedule.model.ScheduleEvent;
import app.schedule.model.ScheduleJson;
import app.scheduling.FilterCategory;

/**
 * The schedules of one device on the account server, at <authenticatorUrl>/schedule/<deviceId>:
 * GET answers {"result":[...]}, POST adds a list of events. Results go to the callback on the
 * calling thread.
 */
public final class ScheduleRequest {
    public final String authenticatorUrl;
    public final String deviceId;
    public final String token;
    public final RequestCallback<JSONObject> callback;

    public ScheduleRequest(String authenticatorUrl, String deviceId, String token, RequestCallback<JSONObject> callback) {
        this.authenticatorUrl = authenticatorUrl;
        this.deviceId = deviceId;
        this.token = token;
        this.callback = callback;
    }

    public void fetch() {
        send(authenticatorUrl + "/schedule/" + deviceId, "GET", null, null, token, callback);
    }

    /** Adds the events of the filter's type. */
    public void addAll(FilterCategory filter, List<ScheduleEvent> events) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", filter.toString());
            body.put("schedules", new JSONArray(ScheduleJson.toJson(events)));
            send(authenticatorUrl + "/schedule/" + deviceId, "POST", body, null, token, callback);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * Sends one request with the account token; a 2xx answer goes to onSuccess as a JSON object
     * (empty when the body is not one), anything else to onFailure with the body or the code.
     */
    public static void send(String url, String method, JSONObject body, List<NameValuePair> query, String token, RequestCallback<JSONObject> callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + token);
        HttpUtil.Response response = HttpUtil.execute(url, method, body != null ? body.toString() : null,
                HttpUtil.withJsonContentType(body, headers), query != null ? query : new ArrayList<NameValuePair>());
        if (response.code >= 200 && response.code < 300) {
            JSONObject json;
            try {
                json = new JSONObject(response.body);
            } catch (Exception e) {
                json = new JSONObject();
            }
            callback.onSuccess(json);
        } else {
            callback.onFailure(response.body != null && !response.body.isEmpty() ? response.body : "HTTP " + response.code);
        }
    }
}
