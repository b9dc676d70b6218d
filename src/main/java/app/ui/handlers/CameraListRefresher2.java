/*
 * Matches each enabled discovered device to an account camera whose regionCode equals its
 * serialNumber and copies that camera's deviceId. It then sorts the list and hands it to the list
 * adapter on the UI thread. Five seconds later it queues another refresh if the account list was
 * marked dirty.
 */
package app.ui.handlers;

import android.os.Handler;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

import java.util.Collections;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.pelvilor.util.ListRefreshTask;

public final class CameraListRefresher2 implements Runnable {
    public final ActivityIPCameraDiscovery discovery;

    public CameraListRefresher2(ActivityIPCameraDiscovery activityIPCameraDiscovery){
        discovery = activityIPCameraDiscovery;
    }

    @Override
    public final void run()
    {
        // Holding the devices lock for the whole pass keeps CameraListReporter from reading a
        // half-updated or half-sorted list.
        synchronized (discovery.devices)
        {
            for (int i = 0; i < discovery.devices.size(); i++) {
                app.camera3.CameraDevice cd = discovery.devices.get(i);
                if (cd.enabled) {

                    for (int j = 0; j <  AccountManager.instance.cameras.size(); j++) {
                        CameraDevice cams =  AccountManager.instance.cameras.get(j);
                        if (cams.regionCode.equals(cd.serialNumber)) {
                            cd.deviceId = cams.deviceId;
                            // Statuses 4 and 3 leave connected as it is; any other status on a
                            // matching camera clears connected.
                            if (cams.statusCode == 4 ||
                                    cams.statusCode == 3) {
                                if (cd.connected) {
                                    // A connected device with attempts 0 is set to 100 and given
                                    // the account password, and 100 stays 100; any other count is
                                    // left untouched.
                                    if ((cd.attempts != 0) && (cd.attempts != 100))
                                        break;
                                    cd.attempts = 100;
                                    cd.password = cams.password;
                                }
                                break;
                            }
                            cd.connected = false;
                        }
                    }
                }
            }
            Collections.sort(discovery.devices, new CameraDeviceComparator());

            discovery.runOnUiThread(new ListRefreshTask(discovery.adapterDevices, discovery.devices, discovery.deviceAdapter, discovery.deviceList));

            // A no-argument Handler binds to the calling thread's looper, so run must be called on
            // a looper thread.
            final Handler handler = new Handler();
            // re-run the refresh once the account's camera list has changed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AccountManager.instance.dirty) {
                        AccountManager.instance.dirty = false;
                        discovery.runOnUiThread(new CameraListRefresher2(discovery));
                    }
                }
            }, 5000);
        }
    }
}
