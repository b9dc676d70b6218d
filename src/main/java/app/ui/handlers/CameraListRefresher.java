/*
 * Rebuilds the camera list of the change-password screen from the cameras found by discovery.
 * While it holds the lock on discoveredCameras, run drops every entry that is not both enabled and
 * connected. It looks each remaining entry up among the account's cameras and moves it to the head
 * of the list, then sorts the whole list with CameraComparator. Last, it hands the displayed list,
 * the discovered list, the adapter and the list view to a ListRefreshTask for the UI thread.
 */
package app.ui.handlers;

import android.widget.ListView;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.camera3.DeviceListAdapter;
import app.pelvilor.util.PelvilorUtils;
import app.pelvilor.util.ListRefreshTask;

public final class CameraListRefresher implements Runnable {
    public final ActivityIPCameraChangePassword activity;

    public CameraListRefresher(ActivityIPCameraChangePassword activityIPCameraChangePassword) {
        this.activity = activityIPCameraChangePassword;
    }

    @Override
    public final void run() {
        ActivityIPCameraChangePassword activityIPCameraChangePassword = this.activity;
        // The whole filter, reorder and sort runs under this list's monitor, so other code that
        // synchronizes on the same list never sees it half-processed.
        synchronized (activityIPCameraChangePassword.discoveredCameras) {
            // size() is read again on each pass because the loop body removes entries.
            for (int i = 0; i < activityIPCameraChangePassword.discoveredCameras.size(); i++) {
                app.camera3.CameraDevice discoveredCamera = activityIPCameraChangePassword.discoveredCameras.get(i);
                if (!discoveredCamera.enabled || !discoveredCamera.connected) {
                    // Removing at i steps back so the element that moves into slot i is checked
                    // next.
                    activityIPCameraChangePassword.discoveredCameras.remove(i);
                    i--;
                } else {
                    int i2 = 0;
                    while (true) {
                        AccountManager accountManager = AccountManager.instance;
                        // Scans the account's cameras for the first one whose regionCode equals
                        // this camera's serialNumber and whose statusCode is 3 or 4; for example,
                        // a match with statusCode 2 is skipped and the scan goes on.
                        if (i2 < accountManager.cameras.size()) {
                            CameraDevice cameraDevice = accountManager.cameras.get(i2);
                            if (!cameraDevice.regionCode.equals(discoveredCamera.serialNumber) || cameraDevice.statusCode != 4 && cameraDevice.statusCode != 3) {
                                i2++;
                                continue;
                            }
                            if (!discoveredCamera.connected) {
                                discoveredCamera.attempts = 100;
                                discoveredCamera.connected = true;
                                discoveredCamera.loggedIn = false;
                                discoveredCamera.password = cameraDevice.password;
                            }
                        }
                        // Taking the entry out at i and inserting it at 0 shifts the earlier
                        // entries up by one, so the entry after it stays at i + 1 and is still the
                        // next one checked; the sort below sets the final order.
                        if (discoveredCamera.connected) {
                            activityIPCameraChangePassword.discoveredCameras.remove(i);
                            activityIPCameraChangePassword.discoveredCameras.add(0, discoveredCamera);
                        }
                        break;
                    }
                }
            }
            Collections.sort(activityIPCameraChangePassword.discoveredCameras, new CameraComparator());
            ActivityIPCameraChangePassword activityIPCameraChangePassword2 = this.activity;
            ArrayList<app.camera3.CameraDevice> arrayList = activityIPCameraChangePassword2.displayedCameras;
            ArrayList<app.camera3.CameraDevice> arrayList2 = activityIPCameraChangePassword2.discoveredCameras;
            DeviceListAdapter deviceListAdapter = activityIPCameraChangePassword2.cameraAdapter;
            ListView listView = activityIPCameraChangePassword2.cameraListView;
            boolean z = PelvilorUtils.DEBUG;
            // runOnUiThread queues the task when run is on another thread, so the task can execute
            // after this synchronized block has exited.
            activityIPCameraChangePassword2.runOnUiThread(new ListRefreshTask(arrayList, arrayList2, deviceListAdapter, listView));
        }
    }

    /**
     * Orders connected cameras before unconnected ones, then enabled before disabled, then by
     * model2 in its natural order; for example, a connected but disabled camera sorts ahead of an
     * unconnected enabled one, because connection is checked first.
     */
    public static final class CameraComparator implements Comparator {
        @Override
        public final int compare(Object o, Object o2) {
            app.camera3.CameraDevice discoveredCamera = (app.camera3.CameraDevice) o;
            app.camera3.CameraDevice discoveredCamera2 = (app.camera3.CameraDevice) o2;
            if (discoveredCamera.connected && !discoveredCamera2.connected) {
                return -1;
            }
            if (discoveredCamera2.connected && !discoveredCamera.connected) {
                return 1;
            }
            if (discoveredCamera.enabled && !discoveredCamera2.enabled) {
                return -1;
            }
            if (discoveredCamera2.enabled && !discoveredCamera.enabled) {
                return 1;
            }
            return discoveredCamera.model2.compareTo(discoveredCamera2.model2);
        }
    }
}
