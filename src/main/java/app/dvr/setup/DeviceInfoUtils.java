/*
 * Static helpers that fill a CameraDevice from a JSON lookup response and refresh its per-channel
 * matchers against the device shadow. applyDeviceInfoJson copies the fields of the first entry of
 * "result". For each channel id it then gets or creates a DeviceMatcher in the device's channel
 * map and passes it to refreshChannelState. It finishes with presenter.onDeviceUpdate.
 */
package app.dvr.setup;

import android.content.Context;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.adapter.DeviceViewHolder;
import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.iot.IotShadowClient;
import app.mvp.BasePresenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;

public final class DeviceInfoUtils {
    /**
     * Returns without change at the first missing link: a null device, no shadow entry, no channel
     * map, or no entry for matcher.channel. Only then does it compare the matcher with the
     * presenter's device.
     */
    public static void refreshChannelState(BasePresenter presenter, CameraDevice cameraDevice, DeviceMatcher matcher) {
        if (cameraDevice == null) return;
        AwsIotShadow.Device device = ((IotShadowClient) presenter.getConnection()).getShadow().findDevice(cameraDevice);
        if (device == null) return;
        if (device.getChannels() == null) return;
        AwsIotShadow.Channel channel = device.getChannels().get(matcher.channel);
        if (channel == null) return;
        boolean matches = matcher.matchesDevice(presenter.getDevice());
        if (matches) {
            // On a match the matcher is marked active and the camera's install status is
            // recomputed against the presenter's device.
            matcher.active = true;
            cameraDevice.updateInstallStatus(presenter.getDevice());
        } else if (matches) {
            Context context = PelvilorApplication.appContext;
            String statusText = PelvilorUtils.getTranslatedString(context, R.string.na_uninstall);
            int statusColor = DeviceViewHolder.ERROR_COLOR;
            cameraDevice.statusText = statusText;
            cameraDevice.statusColor = statusColor;
        }
    }

    public static void applyDeviceInfoJson(BasePresenter presenter, CameraDevice cameraDevice, JSONArray channelIds, String text) {
        if (cameraDevice == null) return;
        try {
            // Expects text of the form {"result":[{...}]}; a missing key, an empty array or
            // malformed text throws JSONException before any field is set, and the catch below
            // leaves the device untouched.
            JSONObject object = (new JSONObject(text)).getJSONArray("result").getJSONObject(0);
            cameraDevice.streaming = true;
            cameraDevice.secure = true;
            // optString returns "" and optBoolean returns false for missing keys, so absent fields
            // overwrite earlier values with those defaults.
            cameraDevice.manufacturer = object.optString("manufacturer");
            cameraDevice.imageUri = object.optString("image_url_thumb");
            cameraDevice.enabled = object.optBoolean("supported");
            cameraDevice.upgraded = object.optBoolean("supported_ca");
            cameraDevice.displayCa = object.optBoolean("display_ca");
            cameraDevice.model2 = object.optString("model");
            cameraDevice.serialNumber = object.optString("long_serial");
            cameraDevice.ipAddress = object.optString("long_serial");
            cameraDevice.shortSerial = object.optString("short_serial");
            cameraDevice.location = object.optString("firmware_brand");
            cameraDevice.displayName = object.optString("friendly_model_name");
            // connected is derived by comparing this camera with the presenter's device through
            // isSameCloudDevice.
            cameraDevice.connected = cameraDevice.isSameCloudDevice(presenter.getDevice());
            cameraDevice.resolveImage();
            cameraDevice.onUpdate();

            for (int i = 0; i < channelIds.length(); ++i) {
                // Channel ids arrive as strings such as "3"; getInt parses this to 3 and toString
                // gives "3" as the map key. A non-numeric id throws here, after the fields above
                // were already set, and onDeviceUpdate is then skipped.
                String channelId = Integer.toString(channelIds.getInt(i));
                DeviceMatcher matcher = (DeviceMatcher) cameraDevice.getChannelMap().get(channelId);
                // Get-or-create, so a repeated response for the same channel reuses the existing
                // matcher.
                if (matcher == null) {
                    matcher = new DeviceMatcher(cameraDevice);
                    cameraDevice.getChannelMap().put(channelId, matcher);
                }
                matcher.channel = channelId;
                DeviceInfoUtils.refreshChannelState(presenter, cameraDevice, matcher);
            }

            // Runs only after every channel has been refreshed, so listeners see the complete
            // update.
            presenter.onDeviceUpdate(cameraDevice);
        } catch (JSONException exc) {
            exc.printStackTrace();
        }

    }
}
