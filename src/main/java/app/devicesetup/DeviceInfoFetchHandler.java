/*
 * Reads the per-channel input proxy status and adds to the installer's channelIds the channels
 * whose detect result shows a camera connected or being detected. installStep, set in
 * ChannelListHandler, still caps the list. If no ids were gathered by either step, the user is
 * asked to connect cameras and the chain stops there. Otherwise device information is requested
 * next, and a SwitchCallback tagged 9 receives the reply.
 */
package app.devicesetup;

import app.device.tasks.SwitchCallback;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

public final class DeviceInfoFetchHandler implements ResponseHandler {
    public final HikvisionInstaller owner;

    public DeviceInfoFetchHandler(HikvisionInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (HikvisionInstaller.isOkResponse(response)) {
            HttpClient.HttpResponse r = HttpClient.parseResponse(response);
            try {
                JSONObject x = XML.toJSONObject(r.body).getJSONObject("InputProxyChannelStatusList");
                JSONArray array = x.optJSONArray("InputProxyChannelStatus");
                // A single status entry arrives as an object, so it is wrapped in a one-element
                // array. If neither shape is present the element added is not an object, and the
                // null check below skips it.
                if (array == null) {
                    array = new JSONArray();
                    JSONObject obj = x.optJSONObject("InputProxyChannelStatus");
                    array.put(obj);
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.optJSONObject(i);
                    if (data != null && data.has("id") && data.has("chanDetectResult")) {

                        String desc = data.getString("chanDetectResult");
                        // Ids already kept by ChannelListHandler count toward the installStep cap.
                        // Once the cap is reached, further connected channels are dropped.
                        if (desc.equals("connect") || desc.equals("poePortDetecting") || desc.equals("connecting")) {
                            //only add channels that should have cameras connected
                            if (owner.channelIds.size() < owner.installStep) {
                                owner.channelIds.add(data.getString("id"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // malformed status list is ignored
            }
        }

        // An empty list, including after a failed or malformed reply, ends the setup chain here
        // with a prompt to the user.
        if (owner.channelIds.size() == 0) {
            owner.showMessage(getTranslatedString(appContext, R.string.please_connect_cameras));
        } else {
            owner.setStatus(getTranslatedString(appContext, R.string.getting_device_information));
            owner.setProgress(0.3F);
            owner.client.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null, new SwitchCallback(9, owner));
        }
    }
}
