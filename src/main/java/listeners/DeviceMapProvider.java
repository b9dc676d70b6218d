package listeners;

import java.util.HashMap;

/**
 * A host activity that keeps the devices found or added so far, keyed by host and channel.
 */
public interface DeviceMapProvider {
    HashMap getDeviceMap();
}
