package app.vivotek;

import app.camera3.CameraDevice;

/**
 * A Vivotek IP camera (type key "vivotek").
 */
public final class IpcDevice extends CameraDevice {
    public IpcDevice() {
        manufacturer = "vivotek";
        deviceType = "IPC";
        modelName = "Device";
    }

    @Override
    public String getTypeKey() {
        return "vivotek";
    }
}
