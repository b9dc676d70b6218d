/*
 * Sends camera discovery progress to the activity's analytics as JSON value events on one channel,
 * "camera_discovery" by default. reportStart opens a scan and resets total. The stop, timeout,
 * connection error and complete reports share send, which counts flags across the device list.
 * Other methods report Wi-Fi details and single resolved services. Each builder catches
 * JSONException, so a failed put drops that event without any signal.
 */
package app.camera3;

import android.net.wifi.WifiManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.handlers.BaseActivity;

public final class DiscoveryReporter {
    public final BaseActivity service;

    public final String channel;

    /**
     * Sent unchanged as the "total" key by send. reportStart resets it to 0, and nothing in this
     * class raises it.
     */
    public int total;

    public DiscoveryReporter(BaseActivity service) {
        this(service, "camera_discovery");
    }

    public DiscoveryReporter(BaseActivity service, String channel) {
        this.channel = channel;
        this.service = service;
    }

    /**
     * Reported as "checked". For three devices with secure set to true, false, true the result is
     * 2, and an empty list gives 0.
     */
    public static int countChecked(ArrayList<CameraDevice> devices) {
        int value = 0;
        for(CameraDevice device : devices)
            value += device.secure ? 1 : 0;
        return value;
    }

    /**
     * Reported as "resolved". DnssdDiscovery.resolveService sets streaming true on every device it
     * builds.
     */
    public static int countResolved(ArrayList<CameraDevice> devices) {
        int value = 0;
        for(CameraDevice device : devices)
            value += device.streaming ? 1 : 0;
        return value;
    }

    /**
     * Reported as "supported": the count of devices with enabled set.
     */
    public static int countSupported(ArrayList<CameraDevice> devices) {
        int value = 0;
        for(CameraDevice device : devices)
            value += device.enabled ? 1 : 0;
        return value;
    }

    /**
     * Reported as "installed": the count of devices with connected set.
     */
    public static int countInstalled(ArrayList<CameraDevice> devices) {
        int value = 0;
        for(CameraDevice device : devices)
            value += device.connected ? 1 : 0;
        return value;
    }

    public static void countInProgress(ArrayList<CameraDevice> devices) {
        for(CameraDevice device : devices) {
            // no device is counted as installing; the report always sends 0
        }
    }

    private enum Action {
        start, stop, complete, timeout, connection_error
    }

    /**
     * Builds the summary event shared by stop, timeout, connection_error and complete. The action
     * value is the enum constant's name, so renaming a constant changes what is reported. The
     * error key is added only when failureReason is non-null.
     */
    private void send(Action action, ArrayList<CameraDevice> devices, String failureReason) {
        try {
            JSONObject reportMetadata = new JSONObject();
            reportMetadata.put("action", action.toString());
            reportMetadata.put("checked", countChecked(devices));
            reportMetadata.put("total", total);
            reportMetadata.put("resolved", countResolved(devices));
            reportMetadata.put("supported", countSupported(devices));
            countInProgress(devices);
            reportMetadata.put("installing", 0);
            reportMetadata.put("installed", countInstalled(devices));
            if (failureReason != null)
                reportMetadata.put("error", failureReason);
            reportMetadata.toString(2);
            // A null devices list throws NullPointerException in the counters before this point.
            // That exception is not a JSONException, so it reaches the caller.
            service.getAnalytics().addEvent(service.getAnalytics().eventBuilder
                    .makeValueEvent(channel, reportMetadata), true);
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Carries only the action and no counts, and it zeroes total first, so it marks the beginning
     * of a new scan.
     */
    public final void reportStart() {
        try {
            total = 0;
            JSONObject reportMetadata = new JSONObject();
            reportMetadata.put("action", Action.start.toString());
            reportMetadata.toString(2);
            service.getAnalytics().addEvent(service.getAnalytics().eventBuilder
                    .makeValueEvent(channel, reportMetadata), true);
        } catch (JSONException e) {
            e.toString();
        }
    }

    public final void reportStop(ArrayList<CameraDevice> devices) {
        send(Action.stop, devices, null);
    }

    public final void reportTimeout(ArrayList<CameraDevice> devices) {
        send(Action.timeout, devices, null);
    }

    public final void reportConnectionError(String message, ArrayList<CameraDevice> devices) {
        send(Action.connection_error, devices, message);
    }

    public final void reportComplete(ArrayList<CameraDevice> devices) {
        send(Action.complete, devices, null);
    }

    /**
     * SSID and MAC address are read from the current connection info and sent exactly as
     * WifiManager returns them.
     */
    public final void reportWifiDetails(WifiManager wifiManager) {
        try {
            JSONObject metadata = new JSONObject();
            metadata.put("action", "wifiDetails");
            metadata.put("SSID", wifiManager.getConnectionInfo().getSSID());
            metadata.put("MAC-address", wifiManager.getConnectionInfo().getMacAddress());
            metadata.toString(2);
            service.getAnalytics().addEvent(service.getAnalytics().eventBuilder
                    .makeValueEvent(channel, metadata), true);
        }
        catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * The keys supported, display and installed come from enabled, online and connected, and
     * firmwareBrand is filled from location. Putting null for firmwareRegion removes that key in
     * org.json, so the event has no firmwareRegion field.
     */
    public final void reportServiceResolved(CameraDevice device) {
        try {
            JSONObject reportMetadata = new JSONObject();
            reportMetadata.put("action", "serviceResolved");
            reportMetadata.put("hostName", device.hostAddress);
            reportMetadata.put("serviceName", device.modelName);
            reportMetadata.put("supported", device.enabled);
            reportMetadata.put("display", device.online);
            reportMetadata.put("installed", device.connected);
            reportMetadata.put("manufacturer", device.manufacturer);
            reportMetadata.put("model", device.model);
            reportMetadata.put("firmwareBrand", device.location);
            reportMetadata.put("firmwareRegion", (Object) null);
            reportMetadata.toString(2);
            service.getAnalytics().addEvent(service.getAnalytics().eventBuilder
                    .makeValueEvent(channel, reportMetadata), true);
        }
        catch (JSONException e) {
            e.toString();
        }
    }
    /**
     * Uses the same action name as reportServiceResolved. The two events differ only in the
     * supportedCA and displayCA keys, which are taken from upgraded and displayCa.
     */
    public final void reportServiceResolvedCa(CameraDevice device) {
        try {
            JSONObject reportMetadata = new JSONObject();
            reportMetadata.put("action", "serviceResolved");
            reportMetadata.put("hostName", device.hostAddress);
            reportMetadata.put("serviceName", device.modelName);
            reportMetadata.put("supportedCA", device.upgraded);
            reportMetadata.put("displayCA", device.displayCa);
            reportMetadata.put("installed", device.connected);
            reportMetadata.put("manufacturer", device.manufacturer);
            reportMetadata.put("model", device.model);
            reportMetadata.put("firmwareBrand", device.location);
            reportMetadata.put("firmwareRegion", (Object) null);
            reportMetadata.toString(2);
            service.getAnalytics().addEvent(service.getAnalytics().eventBuilder
                    .makeValueEvent(channel, reportMetadata), true);
        }
        catch (JSONException e) {
            e.toString();
        }
    }
}
