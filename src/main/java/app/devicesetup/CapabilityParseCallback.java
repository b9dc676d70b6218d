/*
 * Reads the device capabilities XML, after converting it to JSON, to record whether the open
 * platform is supported and whether the device has any audio input. It then requests the admin
 * access list, with ProtocolPortCallback as the next handler. Each of the two lookups has its own
 * try, so a missing element in one does not affect the other or stop the next request. A failed
 * reply goes to handleError instead, and the chain stops there.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.pelvilor.util.PelvilorUtils;

public final class CapabilityParseCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public CapabilityParseCallback(CameraSetupTask c) {
        this.device = c;
    }

    @Override
    public final void onResponse(String response) {
        boolean hasAudio = false;

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            JSONObject capabilitiesJson;
            HttpClient httpClient = owner.httpClient;
            HttpClient.HttpResponse parsedResponse = HttpClient.parseResponse(response);

            boolean restartPending = false;
            try {
                capabilitiesJson = XML.toJSONObject(parsedResponse.body);

                String allowEvents = "isSupportOpenPlatform";
                JSONObject capabilities = capabilitiesJson.getJSONObject("DeviceCap").getJSONObject("OpenPlatformCap");

                // The value of DeviceCap.OpenPlatformCap.isSupportOpenPlatform is stored as
                // restartPending. If the path or the value is missing, owner.restartPending keeps
                // whatever value it had before.
                restartPending = capabilities.getBoolean(allowEvents);
                owner.restartPending = restartPending;
            } catch (JSONException e) {
                if (CameraSetupTask.verbose) {
                }
            }

            try {
                capabilitiesJson = XML.toJSONObject(parsedResponse.body);
                String audioInfo = "audioInputNums";
                JSONObject audioCap = capabilitiesJson.getJSONObject("DeviceCap").getJSONObject("SysCap").getJSONObject("AudioCap");

                // The count is read as text and then parsed. Any count above zero, for example 2,
                // sets scanned to true, and 0 sets it to false.
                int audioInputs = Integer.parseInt(audioCap.getString(audioInfo));
                if (audioInputs > 0) {
                    hasAudio = true;
                }
                owner.device.scanned = hasAudio;
            } catch (JSONException e) {
                if (CameraSetupTask.verbose) {
                }
            }

            // Progress stays at step 27, with the same text that CapabilityCheckCallback set
            // before this request.
            owner.setProgress(27, PelvilorUtils.getTranslatedString(owner.context, R.string.checking_capabilities));

            owner.httpClient.sendRequest("GET", "/ISAPI/Security/adminAccesses", null, null, new ProtocolPortCallback(owner));

        } else {
            owner.handleError(response, false);
        }

    }
}
