package app.devicesetup;

import app.camera3.CameraDevice;
import app.evvinor.fragments.AddDvrViaIpFragment;
import app.device.tasks.TaskRunnable;
import app.evvinor.fragments.HikvisionLoginCallback;
import app.core2.AnalyticsLogger;
import app.device.tasks.LoginHandler;
import app.install.ChannelImportCallback;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Handles channel scan response for the Add Hikvision DVR flow.
 */
public final class ChannelDiscoveryCallback implements ResponseHandler {

    public final HikvisionInstaller setupSession;
    public final JSONArray foundChannels;
    public final JSONArray channelIds;
    public final AtomicBoolean foundFlag;
    public final HikvisionInstaller.InstallStep context;

    /**
     * foundChannels and channelIds are shared with the caller, and this callback appends to them.
     */
    public ChannelDiscoveryCallback(HikvisionInstaller setupSession, JSONArray foundChannels,
                                    JSONArray channelIds, AtomicBoolean foundFlag,
                                    HikvisionInstaller.InstallStep context) {
        this.setupSession = setupSession;
        this.foundChannels = foundChannels;
        this.channelIds = channelIds;
        this.foundFlag = foundFlag;
        this.context = context;
    }

    @Override
    public final void onResponse(String responseString) {
        if (setupSession.isOkResponse(responseString)) {
            final HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject json = XML.toJSONObject(httpResponse.body);

                json = json.getJSONObject("InputProxyChannelStatusList");

                JSONArray jsonArray = new JSONArray();
                // The XML converter gives an object for a single element and an array for several.
                // If neither is present, the list stays empty.
                try {
                    // a single channel comes back as an object
                    jsonArray.put(json.getJSONObject("InputProxyChannelStatus"));
                } catch (Exception e) {
                    // several channels come back as an array
                    try {
                        jsonArray = json.getJSONArray("InputProxyChannelStatus");
                    } catch (Exception e2) {
                    }
                }

                for (int ii=0;ii<jsonArray.length();ii++){
                    foundChannels.put(jsonArray.getJSONObject(ii));
                    channelIds.put(jsonArray.getJSONObject(ii).optInt("id"));
                }
                // Set after any parsed response, even one that lists no channels.
                foundFlag.set(true);

            } catch (JSONException exception) {
                exception.toString();
            }
        }

        // Also runs for a non-OK response, so it counts whatever the shared array already holds.
        int channelsCount = channelIds.length();
        // The context must be a ChannelScanStep whose fragment is an AddDvrViaIpFragment and whose
        // camera is a CameraDevice; otherwise these casts throw ClassCastException.
        LoginHandler step = (LoginHandler) context;
        AddDvrViaIpFragment fragment = (AddDvrViaIpFragment) step.target;
        CameraDevice camera = (CameraDevice) step.payload;

        if (channelsCount > 0) {
            ArrayList cameras = new ArrayList<>();
            cameras.add(camera);
            JSONObject properties = new JSONObject();
            try {
                properties.put("channels", channelIds);
            } catch (JSONException exception) {
                exception.toString();
            }
            fragment.getInstallationActivity().sendEvent("add_ip_found_channels", camera, properties);
            CameraDevice.startAsyncScan(cameras, new ChannelImportCallback(fragment, camera, channelIds));
        } else {
            AnalyticsLogger.logPopupView("add_ca_add_ip_no_channels_p");
            fragment.getInstallationActivity().sendEvent("add_ip_no_channels_found", camera, null);
            fragment.showToast(fragment.getStringSafe(R.string.no_channels_found));
            // Hands the fragment update to the UI thread: kind 8 puts the continue label back.
            fragment.requireActivity().runOnUiThread(new TaskRunnable(8, new HikvisionLoginCallback(fragment, camera)));
        }
    }
}
