/*
 * Base presenter that tracks discovered cameras in a map keyed by shadowId and hands new ones to a
 * DeviceSyncManager. In updateDevices, known devices get the incoming non-empty details merged in
 * and a CameraSetupTask passed to the view's runOnUi. Unknown ones are registered with the sync
 * helper and the map. Most DeviceViewContract callbacks are empty here, and stop pauses the sync
 * helper.
 */
package app.discovery;

import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.List;

import app.camera3.CameraDevice;
import app.camera3.DeviceSyncManager;
import app.camera3.DeviceViewContract;
import app.mvp.BasePresenter;
import app.mvp.PresenterHost;
import app.mvp.ViewContract;

public abstract class DeviceListPresenter<V extends ViewContract> extends BasePresenter<V> implements DeviceViewContract {
    public final DeviceSyncManager syncHelper = new DeviceSyncManager(this);
    /**
     * Keyed by shadowId; HashMap accepts a null key, so devices without one share a single entry.
     */
    public final HashMap<String, CameraDevice> devicesByKey;

    public DeviceListPresenter(V view, PresenterHost host) {
        super(view, host);
        this.syncHelper.syncMode = 2;
        this.devicesByKey = new HashMap<>();
    }

    @Override
    public final void onDiscoveryStopped() {
    }

    @Override
    public final void onWifiReady(WifiManager wifiManager) {
    }

    @Override
    public void stop() {
        super.stop();
        // paused is set after the base stop; nothing in this class clears it again.
        this.syncHelper.paused = true;
    }

    @Override
    public final void onDeviceUpdated(CameraDevice device) {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onRescan() {
    }

    // Copies the non-empty details of the incoming device onto the known device with the same key.
    public final void mergeDevice(CameraDevice incoming) {
        // Unknown keys are ignored. Only non-empty strings and a non-zero port overwrite, so an
        // update with port 0 and an empty host keeps the known port and host.
        if (this.devicesByKey.get(incoming.shadowId) == null) {
            return;
        }
        CameraDevice existing = this.devicesByKey.get(incoming.shadowId);
        if (incoming.modelName != null && !incoming.modelName.contentEquals("")) {
            existing.modelName = incoming.modelName;
        }
        if (incoming.hostAddress != null && !incoming.hostAddress.contentEquals("")) {
            existing.hostAddress = incoming.hostAddress;
        }
        if (incoming.port != 0) {
            existing.port = incoming.port;
        }
        if (incoming.ipAddress != null && !incoming.ipAddress.contentEquals("")) {
            existing.ipAddress = incoming.ipAddress;
        }
        if (incoming.macAddress != null && !incoming.macAddress.contentEquals("")) {
            existing.macAddress = incoming.macAddress;
        }
        if (incoming.ipv4Address != null && !incoming.ipv4Address.contentEquals("")) {
            existing.ipv4Address = incoming.ipv4Address;
        }
        if (incoming.ipv6Address != null && !incoming.ipv6Address.contentEquals("")) {
            existing.ipv6Address = incoming.ipv6Address;
        }
        if (incoming.model2 != null && !incoming.model2.contentEquals("")) {
            existing.model2 = incoming.model2;
        }
    }

    @Override
    public final void onServiceFound() {
    }

    /**
     * Three passes over the list: authSkipped becomes sticky-true on known devices, known devices
     * are counted, then each is merged or added. With [A known, B new, C known], resolved is 2,
     * A's task gets false, B is added and C's task gets true, so only the last known device is
     * flagged.
     */
    public final synchronized void updateDevices(List<CameraDevice> incoming) {
        for (CameraDevice src : incoming) {
            if (this.devicesByKey.containsKey(src.shadowId)) {
                CameraDevice dest = this.devicesByKey.get(src.shadowId);
                if (!dest.authSkipped && src.authSkipped) {
                    dest.authSkipped = true;
                }
            }
        }
        int resolved = 0;
        for (CameraDevice src : incoming) {
            if (this.devicesByKey.containsKey(src.shadowId)) {
                resolved++;
            }
        }
        int idx = 0;
        for (CameraDevice src : incoming) {
            if (this.devicesByKey.containsKey(src.shadowId)) {
                idx++;
                mergeDevice(src);
                boolean isResolved = idx == resolved;
                // The task gets the stored instance holding the merged details, not the incoming
                // one.
                CameraDevice toUpdate = this.devicesByKey.get(src.shadowId);
                // This cast requires the concrete presenter to be a DeviceAuthPresenter, otherwise
                // a ClassCastException is thrown.
                DeviceAuthPresenter authPresenter = (DeviceAuthPresenter) this;
                authPresenter.view.runOnUi(new CameraSetupTask(authPresenter, toUpdate, isResolved));
            } else {
                this.syncHelper.addDevice(src);
                this.devicesByKey.put(src.shadowId, src);
            }
        }
    }

    /**
     * Removals are ignored, so devicesByKey keeps the entry of a device reported as removed.
     */
    @Override
    public final void onDeviceRemoved(CameraDevice device) {
    }
}
