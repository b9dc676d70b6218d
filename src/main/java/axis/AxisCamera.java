/*
 * Camera type with fixed defaults: root as the username, a fixed reset password, a type key and
 * the IPC device type. Its display name gets the upper-cased type key as a prefix, and its
 * cloud-device match is checked per channel when it has several.
 */
package axis;

import java.util.ArrayList;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;

import app.pelvilor.util.PelvilorUtils;

public final class AxisCamera extends CameraDevice {
    public AxisCamera() {
        this.manufacturer = "axis";
        this.deviceType = "IPC";
        this.modelName = "Device";
    }

    @Override // app.camera3.CameraDevice
    public final void resolveImage() {
        super.resolveImage();
        this.enabled = true;
        this.upgraded = true;
        this.displayCa = true;
        this.deviceType = "IPC";
        this.channelNumber = 0;
        // connected is set to whatever hasDeviceEntry reports for this camera.
        this.connected = CameraDevice.hasDeviceEntry(this);
    }

    @Override // app.camera3.CameraDevice
    public final String getDefaultImage() {
        return "drawable://2131230814";
    }

    @Override // app.camera3.CameraDevice
    public final String getDisplayName() {
        String str2 = this.displayName;
        // The prefix is added only when the name lacks the key in any letter case, and the field
        // itself is rewritten. "Lobby" becomes the upper-cased key, a space and "Lobby"; a second
        // call finds the key and leaves it unchanged, and a null name stays null.
        if (str2 != null && !str2.toLowerCase().contains("axis")) {
            this.displayName = "axis".toUpperCase() + " " + this.displayName;
        }
        return this.displayName;
    }

    @Override // app.camera3.CameraDevice
    public final String getTypeKey() {
        return "axis";
    }

    @Override // app.camera3.CameraDevice
    public final void resetPassword() {
        this.password = "pass";
    }

    @Override // app.camera3.CameraDevice
    public final void resetUsername() {
        this.username = "root";
    }

    @Override // app.camera3.CameraDevice
    public final boolean isSameCloudDevice(CameraDevice cameraDevice) {
        // When hasMultipleItems is false the base check decides; otherwise the result is true if
        // any channel matches the given camera and false if none does.
        if (!PelvilorUtils.hasMultipleItems(this)) {
            return super.isSameCloudDevice(cameraDevice);
        }
        for (DeviceMatcher channel : (ArrayList<DeviceMatcher>) getChannelList()) {
            if (channel.matchesDevice(cameraDevice)) {
                return true;
            }
        }
        return false;
    }
}
