/*
 * Describes a network camera device type: fixed manufacturer, type and model values, its own type
 * key and default image, and reset methods that restore the username and password to fixed
 * defaults.
 */
package app.devicesetup;

import app.camera3.CameraDevice;

public final class IpcDevice extends CameraDevice {
    public IpcDevice() {
        manufacturer = "hikvision";
        deviceType = "IPC";
        modelName = "Device";
    }

    @Override
    public String getDefaultImage() {
        return "drawable://2131231035";
    }

    @Override
    public String getTypeKey() {
        return "hikvision-ipc";
    }

    @Override
    public void resetPassword() {
        password = "12345";
    }

    @Override
    public void resetUsername() {
        username = "admin";
    }
}
