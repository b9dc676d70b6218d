package app.camerasettings;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.request.CameraRequest;
import io.reactivex.functions.Consumer;

/**
 * Kind 0: after the camera answered an HDMI change, the change is logged as an "hdmi" event in the
 * request's analytics queue, with the state asked for and the server's status code.
 */
public final class SuccessHandler implements Consumer {
    public final CameraRequest request;
    public final CameraDevice device;
    public final int kind;

    public SuccessHandler(CameraRequest request, CameraDevice device, int kind) {
        this.request = request;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void accept(Object response) throws JSONException {
        if (request.analytics == null) {
            return;
        }
        JSONObject value = new JSONObject();
        // The request asked for the opposite of the state the device had when it was sent.
        value.put("hdmi_enabled", !device.hdmiEnabled ? 1 : 0);
        value.put("status", ((HttpUtil.Response) response).code);
        request.analytics.addEvent(request.analytics.eventBuilder.makeValueEvent("hdmi", value), true);
    }
}
