package app.api;

import org.json.JSONObject;

import java.util.HashMap;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.HttpUtil;
import io.reactivex.Single;

/**
 * Builds an authenticated request to the account's authenticator for one job: with nothing chosen
 * it asks for the account's licence, forDevice asks for a camera's configuration, forEvent for an
 * alert's video file, and setData sends changes to the cameras' viewer information. build() gives
 * the request as a Single that runs it when subscribed.
 */
public class BaseRequest {
    public final AccountManager account;
    public String method = "GET";
    public String path;
    public String body;

    public BaseRequest(AccountManager account) {
        this.account = account;
    }

    /** "acct.node" device ids become the "acct/node" part of a path. */
    public static String devicePath(CameraDevice device) {
        return device.deviceId.replace('.', '/');
    }

    public static HashMap<String, String> authHeaders(AccountManager account) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + account.authToken);
        headers.put("api-version", "2.0.0");
        return headers;
    }

    public BaseRequest forDevice(CameraDevice device) {
        this.method = "GET";
        this.path = "/simple/" + devicePath(device) + "/config";
        return this;
    }

    public BaseRequest forEvent(CameraDevice device, CameraRecord event) {
        this.method = "GET";
        // CameraRecord keeps the alert id in duration.
        this.path = "/simple/" + devicePath(device) + "/alerts/" + event.duration + "/video?startt=" + event.startTime + "&endt=" + event.endTime;
        return this;
    }

    public BaseRequest setData(JSONObject data) {
        this.method = "PUT";
        this.path = "/devices/viewerInfo";
        this.body = data.toString();
        return this;
    }

    public Single build() {
        String url = account.authenticatorUrl + (path != null ? path : "/users/" + account.uid + "/license");
        HashMap<String, String> headers = authHeaders(account);
        if (body != null) {
            headers.put("Content-Type", "application/json");
        }
        return new HttpUtil.Request(method, url, body, headers, null).toTask();
    }

    /** A pan/tilt/zoom command ("ptz_left", "ptz_stop", ...) sent to the camera as a camera task. */
    public static HttpUtil.Request buildPtzRequest(CameraDevice camera, String action) {
        return new HttpUtil.Request("GET", camera.host + "/sendcameratask?action=" + action + "&uid=" + camera.deviceId + "&token=" + AccountManager.instance.authToken, null, null, null);
    }
}
