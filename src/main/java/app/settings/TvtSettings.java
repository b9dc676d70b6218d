/*
 * Camera device profile with a fixed manufacturer, model and type, factory credentials and a fixed
 * default address. It overrides how the base CameraDevice names, matches and refreshes these
 * devices.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Iterator;

import app.camera3.CameraDevice;

import app.camera3.DeviceMatcher;


import app.pelvilor.util.PelvilorUtils;

public final class TvtSettings extends CameraDevice {

    public TvtSettings() {
        this.manufacturer = "TVT";
        this.modelName = "Device";
        this.deviceType = "IPC";
    }

    @Override
    public String getTypeKey() {
        return "tvt";
    }

    @Override
    public String getDisplayName() {
        // The prefix is added at most once, because the check ignores case and the result is
        // stored. "Front" becomes "TVT Front", while "tvt cam" is left unchanged.
        if (super.displayName != null && !super.displayName.toLowerCase().contains("TVT".toLowerCase())) {
            super.displayName = "TVT".toUpperCase() + " " + super.displayName;
        }
        return super.displayName;
    }

    @Override
    public void resetPassword() {
        super.password = "123456";
    }

    @Override
    public void resetUsername() {
        super.username = "admin";
    }

    @Override
    public boolean isSameCloudDevice(CameraDevice other) {
        // A device without multiple channels uses the base match. Otherwise, any channel whose
        // matcher accepts other counts as the same device.
        if (!PelvilorUtils.hasMultipleItems(this)) {
            return super.isSameCloudDevice(other);
        }
        Iterator<DeviceMatcher> iterator = ((ArrayList<DeviceMatcher>) getChannelList()).iterator();
        while (iterator.hasNext()) {
            if (iterator.next().matchesDevice(other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matchesName(app.core2.CameraDevice other, String name) {
        if (super.matchesName(other, name)) {
            return true;
        }
        // The fallback compares other.regionCode, ignoring case, with shadowId plus name with
        // colons removed: shadowId "AB:CD" and name "01" give "ABCD01".
        String str = super.shadowId + name;
        str = str.replace(":", "");
        return other.regionCode.equalsIgnoreCase(str);
    }

    @Override
    public boolean isDefaultHikvision() {
        // True only for this one fixed address, compared as an exact string.
        return "192.168.1.108".equals(super.ipv4Address);
    }

    @Override
    public String getDefaultImage() {
        return "drawable://2131231286";
    }

    @Override
    public boolean isHikvision() {
        return true;
    }

    @Override
    public void resolveImage() {
        // The base work runs first, so these assignments override whatever it set. connected
        // depends on whether hasDeviceEntry finds this device.
        super.resolveImage();
        super.enabled = true;
        super.upgraded = true;
        super.displayCa = true;
        super.deviceType = "IPC";
        super.channelNumber = 0;
        super.connected = CameraDevice.hasDeviceEntry(this);
    }
}
