/*
 * Registers the current Wi-Fi network with the account. It collects the serial numbers of enabled
 * devices that have a non-empty serial into a JSON array. It then passes the access point's BSSID
 * and the array's text to AccountManager.registerDeviceGroup.
 */
package app.ui.handlers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

import org.json.JSONArray;

import app.core2.AccountManager;

public final class CameraListReporter extends Thread {
    public final ActivityIPCameraDiscovery discovery;

    public CameraListReporter(ActivityIPCameraDiscovery activityIPCameraDiscovery){
        discovery = activityIPCameraDiscovery;
    }

    @Override
    public final void run() {
        JSONArray jsonArray = new JSONArray();
        // The lock is held only while reading the list, not during the Wi-Fi lookup or the
        // registration.
        synchronized (discovery.devices){

            for (int i = 0; i < discovery.devices.size(); i++) {
                if (discovery.devices.get(i).enabled && (discovery.devices.get(i).serialNumber != null) && !discovery.devices.get(i).serialNumber.isEmpty())
                    jsonArray.put(discovery.devices.get(i).serialNumber);
            }
        }
        final WifiManager wifiManager = (WifiManager) discovery.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        AccountManager.instance.registerDeviceGroup(bssid, jsonArray.toString());
    }
}
