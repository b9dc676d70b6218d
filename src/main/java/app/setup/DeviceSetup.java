/*
 * Checks whether a recorder is supported and registers its channels. createConnection builds a
 * fresh CameraDevice from host, port and credentials and stores it in camera. parseDeviceSupport
 * fills that camera from the device info, asks the authenticator's /deviceSupport endpoint about
 * support, and reports the outcome to the SetupView as status codes and to MetadataQueue through
 * reportAction. registerChannels walks the client's channel ids and starts registration for one
 * missing channel at a time, configuring the client once none are missing.
 */
package app.setup;

import app.core.ConverterUtils;
import app.core.DeviceRegistrationCallback;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import app.live.MetadataQueue;

import app.camera3.CameraDevice;
import app.camera3.RegisterThread;

import app.core2.AccountManager;
import app.core2.HttpUtil;

import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;

public final class DeviceSetup implements RequestRunner {
    /**
     * Requires camera (from createConnection) and, when connected, client to be set.
     */
    public static void parseDeviceSupport(DeviceSetup device, boolean connected, boolean userReady, boolean enabled, JSONObject info) {
        if (connected) {
            HikvisionInstaller client = device.client;
            String.format("getDeviceSupport: %s", info.toString());
            // optString gives "" rather than null for absent keys, so these fields are non-null
            // afterwards. Only the name comes from the client.
            device.camera.name = client.getDeviceName(info);
            device.camera.manufacturer = info.optString("manufacturer");
            device.camera.model = info.optString("model");
            device.camera.serialNumber = info.optString("serial");
            device.camera.deviceType = info.optString("device_type");
            // Only non-empty fields are sent. A camera named "X" with an empty serial sends just
            // deviceData[0][name] plus uid and token. hostAddress is not filled by this method and
            // may still be null, which the check covers.
            ArrayList params = new ArrayList();
            String name = device.camera.name;
            if (name != null && !name.isEmpty()) {
                params.add(new BasicNameValuePair("deviceData[0][name]", device.camera.name));
            }
            String hostname = device.camera.hostAddress;
            if (hostname != null && !hostname.isEmpty()) {
                params.add(new BasicNameValuePair("deviceData[0][hostname]", device.camera.hostAddress));
            }
            String serial = device.camera.serialNumber;
            if (serial != null && !serial.isEmpty()) {
                params.add(new BasicNameValuePair("deviceData[0][long_serial]", device.camera.serialNumber));
            }
            String manufacturer = device.camera.manufacturer;
            if (manufacturer != null && !manufacturer.isEmpty()) {
                params.add(new BasicNameValuePair("deviceData[0][manufacturer]", device.camera.manufacturer));
            }
            if (device.camera.deviceType != null && !device.camera.deviceType.isEmpty()) {
                params.add(new BasicNameValuePair("deviceData[0][device_type]", device.camera.deviceType));
            }
            AccountManager account = AccountManager.instance;
            String apiUrl = account.authenticatorUrl;
            String userId = PelvilorUtils.getPhoneUid();
            String token = account.authToken;
            params.add(new BasicNameValuePair("uid", userId));
            params.add(new BasicNameValuePair("token", token));
            // A non-success code sets HTTP_BAD_RESPONSE and skips reportAction.
            HttpUtil.Response response = HttpUtil.request("GET", apiUrl + "/deviceSupport", null, null, params);
            if (PelvilorUtils.isSuccessStatus(response.code)) {
                String body = response.body;
                try {
                    JSONArray result = new JSONObject(body).optJSONArray("result");
                    // The null check covers a missing result array. Every item writes the same
                    // camera, so with several items the last one wins and the listener gets one
                    // status per item. With no items no status is set, but the report below still
                    // uses the camera's existing supported value.
                    for (int i = 0; result != null && i < result.length(); i++) {
                        JSONObject item = (JSONObject) result.opt(i);
                        CameraDevice camera = device.camera;
                        camera.supportChecked = true;
                        camera.modelName = item.optString("name");
                        camera.hostAddress = item.optString("hostname");
                        item.optJSONArray("warnings");
                        camera.manufacturer = item.optString("manufacturer");
                        camera.model = item.optString("model");
                        camera.shortSerial = item.optString("short_serial");
                        camera.serialNumber = item.optString("long_serial");
                        camera.regionCode = item.optString("region");
                        item.optString("platform");
                        camera.supported = item.optBoolean("supported");
                        camera.supportedCa = item.optBoolean("supported_ca");
                        camera.hasDisplay = item.optBoolean("display");
                        camera.thumbnailUrl = item.optString("image_url_thumb");
                        item.optString("firmware_url_template");
                        camera.newFirmwareVersion = item.optString("firmware_version");
                        item.optString("app_url_template");
                        camera.name2 = item.optString("firmware_url");
                        camera.appVersion = item.optString("app_version");
                        camera.appUrl = item.optString("app_url");
                        camera.displayName = item.optString("friendly_model_name");
                        camera.modelId = item.optLong("model_id");
                        // This follows the region assignment, so regionCode ends up holding
                        // firmware_region.
                        camera.regionCode = item.optString("firmware_region");
                        camera.firmwareVersionCap = item.optString("previous_firmware_version_cap");
                        item.optString("platform");
                        camera.rescueUrl = item.optString("rescue_url");
                        // ipAddress receives long_serial, and reportAction sends it as the
                        // identifier.
                        camera.ipAddress = item.optString("long_serial");
                        camera.phoneId = item.optString("phoneid");
                        if (camera.supported) {
                            device.listener.setStatus("READY_FOR_INSTALL");
                        } else {
                            device.listener.setStatus("NOT_SUPPORTED");
                        }
                    }
                } catch (JSONException e) {
                    // After a parse error the status is set, but the report below still runs.
                    e.toString();
                    device.listener.setStatus("HTTP_BAD_RESPONSE");
                }
                // The reported action is based on the supported flag as it stands after parsing.
                if (device.camera.supported) {
                    device.reportAction("success");
                } else {
                    device.reportAction("unsupported");
                }
            } else {
                device.listener.setStatus("HTTP_BAD_RESPONSE");
            }
        } else {
            // The order sets precedence: a device that is neither enabled nor user-ready reports
            // NOT_ACTIVATED. The final NOT_SUPPORTED case queues no event.
            if (!enabled) {
                device.listener.setStatus("NOT_ACTIVATED");
                device.reportAction("not_activated");
            } else if (!userReady) {
                device.listener.setStatus("NOT_AUTHENTICATED");
                device.reportAction("unauthenticated");
            } else {
                device.listener.setStatus("NOT_SUPPORTED");
            }
        }
    }

    public final String tag;
    public SetupView listener;
    public CameraDevice camera;
    public HikvisionInstaller client;
    public String host;
    public int port;
    public String username;
    public String password;

    public DeviceSetup(SetupView listener) {
        this.tag = DeviceSetup.class.getSimpleName();
        this.listener = listener;
    }
    /**
     * Queues a recorder_search event with the action, the router host, the port and
     * camera.ipAddress as identifier. camera and its routerAddress must be set, or the first line
     * throws. A JSONException is swallowed, and the event is still queued with whatever fields
     * were put.
     */
    public final void reportAction(String action) {
        MetadataQueue queue = MetadataQueue.instance;
        String hostAddress = camera.routerAddress.getHostAddress();
        CameraDevice camera = this.camera;
        String identifier = camera.ipAddress;
        int port = camera.port;
        JSONObject event = MetadataQueue.EventBuilder.makeEvent("recorder_search");
        try {
            JSONObject value = event.getJSONObject("value");
            value.put("action", action);
            value.put("host", hostAddress);
            value.put("port", port);
            value.put("identifier", identifier);
        } catch (JSONException e) {
            e.getMessage();
        }
        queue.addEvent(event, true);
    }
    /**
     * Each call replaces this.camera with a new object, so fields filled by an earlier
     * parseDeviceSupport are lost. InetAddress.getByName may do a name lookup and throws
     * UnknownHostException when the host cannot be resolved.
     */
    public final HttpClient createConnection() throws UnknownHostException {
        CameraDevice camera = new CameraDevice();
        camera.routerAddress = InetAddress.getByName(host);
        camera.port = port;
        camera.username = username;
        camera.password = password;
        this.camera = camera;
        HttpClient connection = new HttpClient(camera);
        connection.timeout = 2000;
        connection.httpVersion = "HTTP/1.0";
        return connection;
    }
    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric id. Example: ids ["1","2"]
     * with channel 1 already in channels sets the status for 2, starts its RegisterThread and
     * returns without configureParams. Only when every id is matched, or the list is empty, does
     * configureParams run.
     */
    public final void registerChannels() {
        for (String item : (ArrayList<String>) client.channelIds) {
            int channel = Integer.parseInt(item);
            boolean isRegistered = false;
            for (String key : client.channels.keySet()) {
                CameraDevice device = client.channels.get(key);
                if (channel != device.channelNumber) {
                    continue;
                }
                isRegistered = true;
                String.format("Channel %s is already registered", channel);
                break;
            }
            if (!isRegistered) {
                String.format("Channel %s is not registered yet", channel);
                // "%i" is a literal placeholder replaced with the channel number, not a format
                // directive.
                String status = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.registering_camera_x)
                        .replace("%i", Integer.toString(channel));
                this.listener.setStatus(status);
                new RegisterThread(channel, new DeviceRegistrationCallback(channel, this), this.camera).start();
                return;
            }
        }
        this.client.configureParams();
    }
}
