package app.devicesetup;

import app.camera3.CameraDevice;

public final class DeviceSession extends DeviceSettingsSync {
    public DeviceSession(CameraDevice device) {
        super(device);
    }
}
