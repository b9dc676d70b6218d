/*
 * Orders discovered cameras so that connected ones come first, then enabled ones, and breaks the
 * remaining ties by model2 string order; CameraListRefresher2 sorts the discovery list with it.
 */
package app.ui.handlers;

import java.util.Comparator;

import app.camera3.CameraDevice;

public final class CameraDeviceComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final int lessThan = -1;
        final int moreThan = 1;
        final CameraDevice device1 = (CameraDevice) o1;
        final CameraDevice device2 = (CameraDevice) o2;

        if (device1.connected && !device2.connected)
            return lessThan;
        if (device2.connected && !device1.connected)
            return moreThan;
        if (device1.enabled && !device2.enabled)
            return lessThan;
        if (device2.enabled && !device1.enabled)
            return moreThan;
        // For example, two connected, enabled devices with model2 A and B compare negative, so A
        // sorts first.
        return device1.model2.compareTo(device2.model2);
    }

}
