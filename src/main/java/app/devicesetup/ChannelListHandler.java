/*
 * Reads the recorder's video input channel list and keeps in the installer's channelIds the ids of
 * inputs whose resDesc is not "NO VIDEO". installStep is set to the number of listed channels and
 * caps channelIds. It always moves on to the channel status request handled by
 * DeviceInfoFetchHandler. channelIds is cleared only once the list element has parsed, so a failed
 * reply leaves the ids as they were.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

public final class ChannelListHandler implements ResponseHandler {
    public final HikvisionInstaller owner;

    public ChannelListHandler(HikvisionInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (HikvisionInstaller.isOkResponse(response)) {
            HttpClient.HttpResponse r = HttpClient.parseResponse(response);
            try {
                // A missing root element throws here, skipping the clear below.
                JSONObject x = XML.toJSONObject(r.body).getJSONObject("VideoInputChannelList");
                JSONArray array = x.optJSONArray("VideoInputChannel");
                JSONObject obj = x.optJSONObject("VideoInputChannel");
                owner.channelIds.clear();
                if (array != null) {
                    // Example: three listed channels set installStep to 3, so at most three ids
                    // can be kept, here or later in DeviceInfoFetchHandler.
                    owner.installStep = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        String resDesc = entry.getString("resDesc");

                        if (!resDesc.equals("NO VIDEO")) {
                            if (owner.channelIds.size() < owner.installStep) { //active channel
                                owner.channelIds.add(entry.getString("id"));
                            }
                        }
                    }
                } else if (obj != null) {
                    // XML-to-JSON conversion turns a lone channel into an object rather than a
                    // one-element array, so the cap becomes 1.
                    owner.installStep = 1;
                    String resDesc = obj.getString("resDesc");

                    if (!resDesc.equals("NO VIDEO")) {
                        if (owner.channelIds.size() < owner.installStep) {
                            owner.channelIds.add(obj.getString("id"));
                        }
                    }
                }

            } catch (JSONException e) {
                // malformed channel list is ignored
            }
        }

        // Reached on every path, including a failed or malformed reply, so setup always goes on to
        // the status query.
        owner.setStatus(getTranslatedString(appContext, R.string.loading_channel_information));
        owner.setProgress(0.45F);
        owner.client.sendRequest("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status", null, null, new DeviceInfoFetchHandler(owner));
    }
}
