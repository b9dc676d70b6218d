/*
 * Camera device subtype that fixes its manufacturer tag, type and model at construction and forces
 * its state flags after the base class resolves the image. It also supplies fixed defaults for
 * image, names and credentials.
 */
package device.dahua;

import app.camera3.CameraDevice;

public final class DahuaIpcDevice extends CameraDevice {
    public DahuaIpcDevice() {
        this.manufacturer = "dahua";
        this.deviceType = "IPC";
        this.modelName = "Device";
    }

    @Override
    public final boolean isHikvision() {
        return true;
    }

    @Override
    public final void resolveImage() {
        // super runs first so the fixed values below overwrite whatever it set; connected is
        // recomputed from hasDeviceEntry on every call.
        super.resolveImage();
        this.enabled = true;
        this.upgraded = true;
        this.displayCa = true;
        this.deviceType = "IPC";
        this.channelNumber = 0;
        this.connected = hasDeviceEntry(this);
    }

    @Override
    public final String getDefaultImage() {
        return "drawable://2131230914";
    }

    @Override
    public final String getDisplayName() {
        String name = this.displayName;
        // The prefix is stored back into displayName, so a second call finds the tag and leaves
        // the name alone; e.g. "Porch" becomes the upper-cased tag, a space and "Porch". A null
        // name is returned unchanged.
        if (name != null && !name.toLowerCase().contains("dahua".toLowerCase())) {
            this.displayName = "dahua".toUpperCase() + " " + this.displayName;
        }
        return this.displayName;
    }

    @Override
    public final String getManufacturer2() {
        return "Dahua";
    }

    @Override
    public final String getTypeKey() {
        return "dahua";
    }

    @Override
    public final void resetPassword() {
        this.password = "admin";
    }

    @Override
    public final void resetUsername() {
        this.username = "admin";
    }

    @Override
    public final boolean isSameCloudDevice(CameraDevice cameraDevice) {
        // True whenever hasCloudChannel() is true, whatever device is passed in.
        return super.isSameCloudDevice(cameraDevice) || hasCloudChannel();
    }

    @Override
    public final boolean isDefaultHikvision() {
        return "192.168.1.108".equals(this.ipv4Address);
    }
}
