/*
 * Callbacks through which a presenter learns of device additions, updates and removals, Wi-Fi
 * readiness, messages, rescans, found services, cancels and discovery stopping.
 */
package app.camera3;

import android.net.wifi.WifiManager;

public interface DeviceViewContract {
    void onDiscoveryStopped();

    void onDeviceAdded(CameraDevice device);

    void onWifiReady(WifiManager wifiManager);

    void onDeviceUpdated(CameraDevice device);

    void onMessage(String message);

    void onRescan();

    void onServiceFound();

    void onCancel();

    void onDeviceRemoved(CameraDevice device);
}
