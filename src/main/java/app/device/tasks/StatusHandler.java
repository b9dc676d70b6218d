package app.device.tasks;

import app.setup.SetupPresenter;

/**
 * Carries the object that a device-info reply is reported to (kind 8: the DeviceSetup whose
 * support check is running); ResultHandler reads target when the reply arrives.
 */
public final class StatusHandler implements SetupPresenter.StatusListener {
    public final int kind;
    public final Object target;

    public StatusHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
