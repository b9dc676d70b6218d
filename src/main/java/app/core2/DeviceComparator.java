package app.core2;

import java.util.ArrayList;
import java.util.Comparator;

/** Orders cameras by their saved position, or by their place in the visible list when none is saved. */
public final class DeviceComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        int diff = 0;
        ArrayList<CameraDevice> list = AccountManager.instance.visibleCameras;
        CameraDevice device1 = (CameraDevice) obj1;
        CameraDevice device2 = (CameraDevice) obj2;

        if (device1 != null && device2 != null && list != null) {
            int index1 = device1.getSavedPosition();
            int index2 = device2.getSavedPosition();

            // A saved position of -1 means none was saved, so the device's current index in the
            // visible list is used instead.
            index1 = (index1 == -1) ? list.indexOf(device1) : index1;
            index2 = (index2 == -1) ? list.indexOf(device2) : index2;

            // Subtraction is safe here because indices and positions are small.
            diff = index1 - index2;
        }

        return diff;
    }
}
