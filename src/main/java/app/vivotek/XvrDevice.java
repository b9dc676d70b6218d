package app.vivotek;

import app.camera3.CameraDevice;

/**
 * A Vivotek DVR/NVR, model names starting with "N" (type key "vivotek-xvr").
 */
public final class XvrDevice extends CameraDevice {
    public XvrDevice() {
        manufacturer = "vivotek";
        deviceType = "XVR";
        modelName = "Device";
    }

    @Override
    public String getTypeKey() {
        return "vivotek-xvr";
    }
}
