/*
 * Abstract discovery engine bound to a view contract for callbacks, where subclasses start and
 * stop scanning, may switch to a secondary mode, and return the devices seen.
 */
package app.camera3;

import java.util.ArrayList;

public abstract class DiscoveryBase {
    public final DeviceViewContract context;

    public DiscoveryBase(DeviceViewContract context) {
        this.context = context;
    }

    public abstract void enableSecondaryMode();

    public abstract void start();

    public abstract void stop();

    public abstract ArrayList<CameraDevice> getDevices();
}
