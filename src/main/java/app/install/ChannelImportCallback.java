package app.install;

import java.net.InetAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.camera3.CameraDevice;
import app.core2.HttpUtil;
import app.devicesetup.HttpClient;
import app.evvinor.fragments.AddDvrViaIpFragment;
import app.evvinor.fragments.ChannelListCallback;

/**
 * Receives the device support answer for a DVR added by IP, then tests whether the DVR answers on
 * its IPv6 address; ChannelListCallback builds the channel devices from the answer and the test.
 */
public final class ChannelImportCallback implements CameraDevice.InfoCallback {

    public final AddDvrViaIpFragment fragment;
    public final CameraDevice device;
    public final JSONArray channelIds;

    public ChannelImportCallback(AddDvrViaIpFragment fragment, CameraDevice device, JSONArray channelIds) {
        this.fragment = fragment;
        this.device = device;
        this.channelIds = channelIds;
    }

    @Override
    public final void onInfo(HttpUtil.Response response) {
        CameraDevice camera = device;
        // Only the first element of "result" describes the DVR (as in DeviceInfoUtils); an
        // unreadable answer leaves every field at its default.
        JSONObject info = new JSONObject();
        try {
            info = new JSONObject(response.body).getJSONArray("result").getJSONObject(0);
        } catch (Exception e) {
            e.toString();
        }
        InetAddress ipv4 = camera.routerAddress;
        ChannelListCallback callback = new ChannelListCallback(fragment, ipv4, camera, channelIds, info, new ArrayList());
        // Without an IPv6 address there is nothing to test: the empty answer keeps IPv4.
        if (camera.ipv6Address == null || camera.ipv6Address.isEmpty()) {
            callback.onResponse(null);
            return;
        }
        try {
            // The client connects to routerAddress; ChannelListCallback puts the IPv4 address back.
            camera.routerAddress = InetAddress.getByName(camera.ipv6Address);
        } catch (Exception e) {
            callback.onResponse(null);
            return;
        }
        HttpClient client = new HttpClient(camera);
        client.timeout = 2000;
        client.httpVersion = "HTTP/1.0";
        client.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null, callback);
    }
}
