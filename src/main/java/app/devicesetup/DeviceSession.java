/*
 * A SettingsSync bound to a camera device that adds nothing to its parent.
 */
package app.devicesetup;

import app.camera3.CameraDevice;
import app.core2.SettingsSync;

public final class DeviceSession extends SettingsSync {
    public DeviceSession(CameraDevice device) {
        super(device);
    }
}
