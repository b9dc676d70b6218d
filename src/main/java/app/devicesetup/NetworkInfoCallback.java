package app.devicesetup;

import app.login.LoginResultListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Parses the device info (serial, model, firmware version, device type)
 * from the {@code /ISAPI/System/deviceInfo} response, then chains into a
 * request for the admin access protocol ports.
 */
public final class NetworkInfoCallback implements ResponseHandler {

    public final HikvisionInstaller setupSession;
    public final LoginResultListener callback;

    public NetworkInfoCallback(HikvisionInstaller setupSession, LoginResultListener callback) {
        this.setupSession = setupSession;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String responseString) {
        if (setupSession.isOkResponse(responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);
            // Collects the device fields, which pass down the chain until NetworkInterfaceCallback
            // gives them to the listener.
            JSONObject info = new JSONObject();

            try {
                JSONObject xml = XML.toJSONObject(httpResponse.body);

                    JSONObject deviceinfo = xml.getJSONObject("DeviceInfo");
                    // optString gives "" for a missing field, so absent keys don't abort the
                    // parse.
                    info.put("manufacturer", "HIKVISION");
                    info.put("serial", deviceinfo.optString("serialNumber"));
                    info.put("model", deviceinfo.optString("model"));
                    info.put("firmware_version", deviceinfo.optString("firmwareVersion"));
                    info.put("device_type", deviceinfo.optString("deviceType"));

            } catch (JSONException e) {
                // Returns so that no further requests follow a parse failure.
                HikvisionInstaller.checkLoginResult(setupSession, callback, e.toString());
                return;
            }

            setupSession.client.sendRequest("GET", "/ISAPI/Security/adminAccesses", null, null, new AdminAccessCallback(this, info));
        } else {
            HikvisionInstaller.checkLoginResult(setupSession, callback, responseString);
        }
    }
}
