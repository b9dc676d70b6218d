/*
 * Finds the active account camera record that pairs with a discovered device on a given channel,
 * and compares names with it. findCaRecord builds an id from the device serial and the channel,
 * then scans the account's camera list. matchesDevice relies on that lookup.
 */
package app.camera3;

import app.core2.AccountManager;

public class DeviceMatcher {
    public final CameraDevice device;

    public String channel;

    public String host;

    public String label;

    public String token;

    public boolean active;
    public DeviceMatcher(CameraDevice device) {
        this.device = device;
    }

    /**
     * For serial "X1" and channel "3" the id is "X1@03-CA", and the first active camera that
     * hasSameName accepts is returned, or null. A null or non-numeric channel throws
     * NumberFormatException, so channel must be set before this call.
     */
    public final app.core2.CameraDevice findCaRecord() {
        // CA record id: "<serial>@<two-digit channel>-CA"
        String caDeviceID = String.format("%s@%02d-CA", device.serialNumber, Integer.parseInt(channel));

        for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
            app.core2.CameraDevice caDevice = AccountManager.instance.cameras.get(i);
            if (caDevice.isActiveStatus() && device.hasSameName(caDevice, caDeviceID))
                return caDevice;
        }
        return null;
    }

    public final boolean matchesDevice(CameraDevice device) {
        app.core2.CameraDevice caDevice = findCaRecord();
        // Returns false when no active record matches or the record's name is null. The argument's
        // name is compared, not the field's.
        return caDevice != null && caDevice.name != null && caDevice.name.equals(device.name);
    }
}
