package app.mvp;

/**
 * Host of the device list screen: reload() rebuilds the list from scratch.
 */
public interface DeviceListContract {
    void reload();
}
