/*
 * Describes a recorder device type with fixed manufacturer, model, type key and default image. It
 * builds a plain-text detail summary, matches other devices through its channel list, and builds
 * the credentials payload for a cloud connection. resolveImage forces the device enabled and marks
 * it connected only when a device entry exists for it. Install status always counts as requested
 * and finished, and the label reads installed or ready depending on whether a cloud channel
 * exists.
 */
package app.devicesetup;

import android.text.SpannableString;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.adapter.DeviceViewHolder;
import com.pelvilor.manythingviewer.R;
import app.connection.ConnectionContext;
import app.iot.IotShadowClient;
import app.util.TimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static app.pelvilor.util.PelvilorUtils.encryptAes256Base64;
import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

public final class XvrDevice extends CameraDevice {
    public XvrDevice() {
        manufacturer = "hikvision";
        deviceType = "XVR";
        modelName = "Recorder";
    }

    @Override
    public void resolveImage() {
        super.resolveImage();
        enabled = true;
        upgraded = true;
        displayCa = true;
        // deviceType and channelNumber are set again after super.resolveImage, so the recorder
        // keeps the XVR type and channel 0 whatever the parent assigned.
        deviceType = "XVR";
        channelNumber = 0;
        connected = CameraDevice.hasDeviceEntry(this);
    }

    @Override
    public void updateInstallStatus(CameraDevice device) {
        installRequested = true;
        installFinished = true;
        // Both states use the OK colour; only the text tells them apart.
        if (hasCloudChannel()) {
            statusText = getTranslatedString(appContext, R.string.installed);
            statusColor = DeviceViewHolder.OK_COLOR;
        } else {
            statusText = getTranslatedString(appContext, R.string.ready_to_install);
            statusColor = DeviceViewHolder.OK_COLOR;
        }
    }

    @Override
    public String getDefaultImage() {
        return "drawable://2131231035";
    }

    @Override
    public String buildDetailText() {
        // Null or empty fields are left out, and each section ends with a blank line. A serial and
        // MAC alone give "Serial: X\n\nMAC: Y\n\n".
        String output = "";
        String strSerial = findSerial();
        if (strSerial != null && strSerial.isEmpty() == false) {
            output += "Serial: " + strSerial + "\n\n";
        }
        String mac = macAddress;
        if (mac != null && mac.isEmpty() == false) {
            output += "MAC: " + macAddress + "\n\n";
        }
        String ipv4 = ipv4Address;
        if (ipv4 != null && ipv4.isEmpty() == false) {
            // The IPv4 text comes from getIpv4Label rather than being built here.
            output += getIpv4Label();
        }
        String ipv6 = ipv6Address;
        if (ipv6 != null && ipv6.isEmpty() == false) {
            output += "IPv6: " + ipv6Address + "\n\n";
        }

        List<DeviceMatcher> channelList = getChannelList();
        if (channelList.size() > 0) {
            // Port and channel count appear only for a non-empty channel list, and the port only
            // when it is not negative.
            if (httpPort > -1) {
                output += "Port: " + httpPort + "\n\n";
            }
            output += "Channels: " + getChannelList().size() + "\n\n";
        }

        if (hasCloudChannel()) {
            // Only the first channel that has a cloud record contributes a Cloud ID.
            for (DeviceMatcher cc : (List<DeviceMatcher>) getChannelList()) {
                app.core2.CameraDevice camera = cc.findCaRecord();
                if (camera != null) {
                    output += "Cloud ID: " + camera.name + "\n\n";
                    break;
                }
            }
        }

        // The warning is appended last, without a trailing blank line.
        if (sameIpv4) {
            output += "⚠️ " + getTranslatedString(appContext, R.string.camera_same_ipv4_address);
        }

        return output;
    }

    @Override
    public SpannableString buildSerialText() {
        return super.buildSerialText();
    }

    @Override
    public String getTypeKey() {
        return "hikvision-xvr";
    }

    @Override
    public void resetPassword() {
        password = "12345";
    }

    @Override
    public void resetUsername() {
        username = "admin";
    }

    @Override
    public boolean isCloudAvailable() {
        return true;
    }

    @Override
    public boolean isSameCloudDevice(CameraDevice device) {
        // True as soon as any channel matches the given device; an empty list gives false.
        List<DeviceMatcher> channelList = getChannelList();
        for (DeviceMatcher cc : channelList) {
            if (cc.matchesDevice(device)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public JSONObject buildCredentialsJson(ConnectionContext connection) {
        // The connection must be an IotShadowClient or the cast throws. The password is encrypted
        // with that link's secret key before it goes into the payload.
        String hikKey = ((IotShadowClient) connection).link.getSecretKey();
        String encryptedPassword = encryptAes256Base64(hikKey, password);
        JSONObject result = new JSONObject();
        try {
            JSONObject credentials = new JSONObject();
            credentials.put("username", username);
            credentials.put("password", encryptedPassword);
            JSONObject actions = new JSONObject();
            actions.put("authenticate", true);
            result.put("credentials", credentials);
            result.put("actions", actions);
            result.put("type", "hikvision-xvr");
            result.put("tz", TimeUtils.getTimeZoneId());
            result.put("tzOffset", TimeUtils.getRawOffsetSeconds());
        } catch (JSONException e) {
            // A JSON error is only printed; the entries added so far are still wrapped and
            // returned.
            e.printStackTrace();
        }
        return wrapInDevices(result);
    }
}
