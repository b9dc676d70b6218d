/*
 * Thin JSON wrappers around HttpUtil.execute. Each one sends the given name-value parameters and
 * parses the response body as a JSONObject, throwing JSONException when the body is not a JSON
 * object. GET sends an empty body, and getWithHeaders adds caller headers. PUT and POST send the
 * body with a JSON content type.
 */
package app.core2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    public static JSONObject get(String url, ArrayList params) throws JSONException {
        // Passes null headers, so only the parameters shape the request.
        return new JSONObject(HttpUtil.execute(url, "GET", new String(), null, params).body);
    }

    public static JSONObject getWithHeaders(String url, ArrayList params, HashMap headers) throws JSONException {
        return new JSONObject(HttpUtil.execute(url, "GET", new String(), headers, params).body);
    }

    public static JSONObject put(String url, String body, ArrayList params) throws JSONException {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return new JSONObject(HttpUtil.execute(url, "PUT", body, headers, params).body);
    }

    public static JSONObject post(String url, String body, ArrayList params) throws JSONException {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return new JSONObject(HttpUtil.execute(url, "POST", body, headers, params).body);
    }
}
