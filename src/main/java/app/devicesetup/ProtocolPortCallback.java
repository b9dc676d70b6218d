package app.devicesetup;

import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Parses the admin access protocol list and stores the HTTP and RTSP port
 * numbers in the camera, then requests the device info and proceeds to
 * {@link FirmwareCheckCallback}.
 */
public final class ProtocolPortCallback implements ResponseHandler {

    public final CameraSetupTask controller;

    public ProtocolPortCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String responseString) {
        if (CameraSetupTask.isOkResponse(controller, responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject json = XML.toJSONObject(httpResponse.body);
                JSONArray jsonArray;

                // If the list holds a single protocol, the XML converter yields an object here, so
                // getJSONArray throws and the catch below leaves both ports at their previous
                // values.
                jsonArray = json.getJSONObject("AdminAccessProtocolList").getJSONArray("AdminAccessProtocol");

                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(ii);

                    // Entries missing either field are skipped; optInt gives 0 when portNo is not
                    // a number.
                    if (jsonObject.has("protocol") && jsonObject.has("portNo")) {
                        if (jsonObject.getString("protocol").equals("HTTP")) {
                            controller.device.httpPort = jsonObject.optInt("portNo");
                        }

                        if (jsonObject.getString("protocol").equals("RTSP")) {
                            controller.device.rtspPort = jsonObject.optInt("portNo");
                        }
                    }
                }
            } catch (JSONException exception) {
                // the ports keep their previous values and setup goes on
                exception.toString();
            }

            controller.setProgress(27, PelvilorUtils.getTranslatedString(controller.context, R.string.getting_device_information));
            // Sent whether or not the port list could be parsed.
            controller.httpClient.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null, new FirmwareCheckCallback(controller));
        } else {
            controller.handleError(responseString, false);
        }
    }
}
