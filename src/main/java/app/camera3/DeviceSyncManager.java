/*
 * Queues discovered cameras and checks them in passes, reporting results to a DeviceViewContract.
 * addDevice and flush start a DeviceSyncDelayThread only when scheduled is false. That thread runs
 * syncDevices and then calls flush again, so passes repeat until no untested device remains or
 * paused is set. syncMode picks how a pass works: 1 queries the authenticator's deviceSupport
 * endpoint, 2 runs an asynchronous scan and waits on a semaphore, and 0 reports devices without
 * checking. When nothing is left to test, flush reports the pending list and calls onCancel.
 */
package app.camera3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.MiscHelpers;
import app.core.StringHelpers;
import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.device.tasks.ResultHandler;
import app.pelvilor.util.PelvilorUtils;

public final class DeviceSyncManager {
    /**
     * Changes are made under lock. Each entry's tested flag marks that it has already been sent in
     * a pass.
     */
    public final ArrayList<CameraDevice> pending;
    /**
     * While true, syncDevices does nothing and flush treats the queue as fully tested, so it
     * reports the end of the sync.
     */
    public volatile boolean paused;
    /**
     * Set while a DeviceSyncDelayThread is waiting or running, which stops flush from starting a
     * second one.
     */
    public volatile boolean scheduled;
    public final DeviceViewContract callback;
    public final Object lock = new Object();
    /**
     * 1 queries the server, 2 runs an asynchronous scan, and 0 reports without checking. Any other
     * value makes syncDevices do nothing.
     */
    public int syncMode = 1;
    public static final int defaultState = 0;

    public DeviceSyncManager(DeviceViewContract callback) {
        this.paused = false;
        this.scheduled = false;
        this.pending = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * Each server entry is matched to a known device by iot_key against shadowId, or by hostname
     * when iot_key is absent. Entries with no match are ignored. A missing "result" array is
     * treated as an empty list.
     */
    public static void parseDevices(List<CameraDevice> devices, String jsonText, DeviceViewContract callback) {
        try {
            if (jsonText != null) {
                JSONArray deviceArray = new JSONObject(jsonText).optJSONArray("result");
                for (int i = 0; deviceArray != null && i < deviceArray.length(); i++) {
                    JSONObject opt = (JSONObject) deviceArray.opt(i);
                    CameraDevice deviceMatch = null;
                    // iot_key takes priority. An entry that has this key is never matched by
                    // hostname, even when no shadowId matches it.
                    if (opt.has("iot_key")) {
                        String shadowId = opt.optString("iot_key");
                        if (!(shadowId == null || devices == null)) {
                            for (int j = 0; j < devices.size(); j++) {
                                if (shadowId.equals(devices.get(j).shadowId)) {
                                    deviceMatch = devices.get(j);
                                    break;
                                }
                            }
                        }
                    } else {
                        String hostAddress = opt.optString("hostname");
                        if (!(hostAddress == null || devices == null)) {
                            for (int j = 0; j < devices.size(); j++) {
                                if (hostAddress.equals(devices.get(j).hostAddress)) {
                                    deviceMatch = devices.get(j);
                                    break;
                                }
                            }
                        }
                    }
                    // The matched device is overwritten field by field. optString gives "" and
                    // optBoolean gives false for absent keys, so missing fields clear old values.
                    // Later assignments win, e.g. version ends as firmware_region, not region.
                    if (deviceMatch != null) {
                        deviceMatch.online = opt.optBoolean("display");
                        deviceMatch.secure = true;
                        deviceMatch.modelName = opt.optString("name");
                        deviceMatch.hostAddress = opt.optString("hostname");
                        opt.optJSONArray("warnings");
                        deviceMatch.manufacturer = opt.optString("manufacturer");
                        deviceMatch.model2 = opt.optString("model");
                        deviceMatch.shortSerial = opt.optString("short_serial");
                        deviceMatch.serialNumber = opt.optString("long_serial");
                        deviceMatch.version = opt.optString("region");
                        opt.optString("platform");
                        deviceMatch.enabled = opt.optBoolean("supported");
                        deviceMatch.upgraded = opt.optBoolean("supported_ca");
                        deviceMatch.online = opt.optBoolean("display");
                        deviceMatch.displayCa = opt.optBoolean("display_ca");
                        deviceMatch.imageUri = opt.optString("image_url_thumb");
                        opt.optString("firmware_url_template");
                        deviceMatch.newFirmwareVersion = opt.optString("firmware_version");
                        opt.optString("app_url_template");
                        deviceMatch.name2 = opt.optString("firmware_url");
                        deviceMatch.subtype = opt.optString("app_version");
                        deviceMatch.appUrl = opt.optString("app_url");
                        deviceMatch.displayName = opt.optString("friendly_model_name");
                        deviceMatch.createdAt = opt.optLong("model_id");
                        deviceMatch.version = opt.optString("firmware_region");
                        deviceMatch.location = opt.optString("firmware_brand");
                        deviceMatch.modelCode = opt.optString("previous_firmware_version_cap");
                        opt.optString("platform");
                        deviceMatch.rescueUrl = opt.optString("rescue_url");
                        // ipAddress also receives long_serial, the same value given to
                        // serialNumber.
                        deviceMatch.ipAddress = opt.optString("long_serial");
                        deviceMatch.phoneId = opt.optString("phoneid");
                        deviceMatch.deviceType = "IPC";
                        deviceMatch.channelNumber = 1;
                        // The adapter uses connected to decide whether to show the cloud icon and
                        // the recording toggle.
                        deviceMatch.connected = CameraDevice.hasDeviceEntry(deviceMatch);
                        JSONArray warnings = opt.optJSONArray("warnings");
                        for (int k = 0; warnings != null && k < warnings.length(); k++) {
                            if (!warnings.getString(k).equals("needModelName") && warnings.getString(k).equals("deviceNotRecognized"))
                                continue;
                        }
                        // A friendly model name that is the text "null" or "Device" is replaced by
                        // the entry's name.
                        if(deviceMatch.displayName.contentEquals("null") || deviceMatch.displayName.contentEquals("Device")) {
                            deviceMatch.displayName = deviceMatch.modelName;
                        }
                        deviceMatch.resolveImage();
                        // Each matched entry is reported through onDeviceAdded after resolveImage.
                        // A device listed twice in one reply is reported twice.
                        callback.onDeviceAdded(deviceMatch);


                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply stops parsing. Devices already reported keep their updates.
            e.toString();
        }
    }

    public static void syncDevices(DeviceSyncManager deviceSyncManager) {
        if (!deviceSyncManager.paused) {
            int i;
            if (deviceSyncManager.syncMode == 1) {
                ArrayList<NameValuePair> parameters = new ArrayList<>();
                int j = 0;
                int index = 0;
                // Sends at most five untested devices per request
                synchronized (deviceSyncManager.lock) {
                // j walks the pending list. index counts the devices added to this request and
                // numbers their parameter slots, e.g. the third untested device sends
                // deviceData[2][name] and deviceData[2][hostname]. Devices are marked tested as
                // they are added, so the next pass continues with the rest.
                while (true) {
                    i = j;
                    if (i >= deviceSyncManager.pending.size()) {
                        break;
                    }
                    CameraDevice camera3Device = deviceSyncManager.pending.get(i);
                    if (!camera3Device.tested) {
                        parameters.add(new BasicNameValuePair(StringHelpers.concatWithInt("deviceData[", index, "][name]"), camera3Device.modelName));
                        parameters.add(new BasicNameValuePair(StringHelpers.concatWithInt("deviceData[", index, "][hostname]"), camera3Device.hostAddress));
                        index++;
                        camera3Device.tested = true;
                    }
                    if (index == 5) {
                        break;
                    }
                    j = i + 1;
                }
                }
                AccountManager instance = AccountManager.instance;
                String userId = PelvilorUtils.getPhoneUid();
                String url = MiscHelpers.concat(instance.authenticatorUrl, "/deviceSupport");
                parameters.add(new BasicNameValuePair("uid", userId));
                parameters.add(new BasicNameValuePair("token", instance.authToken));
                // The request runs after the lock is released, so addDevice calls are not held up
                // while it waits.
                HttpUtil.Response response = HttpUtil.request("GET", url, null, null, parameters);
                // The whole pending list is passed, so entries from earlier batches can match too.
                // A non-success status reports nothing and still leaves this batch marked tested.
                if (PelvilorUtils.isSuccessStatus(response.code)) {
                    parseDevices(deviceSyncManager.pending, response.body, deviceSyncManager.callback);
                    return;
                }
                return;
            } else if (deviceSyncManager.syncMode == 2) {
                // The semaphore starts with zero permits, so acquire blocks this thread until a
                // permit is released. sl is handed only to the ResultHandler. An interrupt ends
                // the pass early.
                Semaphore sl = new Semaphore(0);
                synchronized (deviceSyncManager.lock) {
                for (int i2 = 0; i2 < deviceSyncManager.pending.size(); i2++) {
                    CameraDevice camera3Device2 = deviceSyncManager.pending.get(i2);
                    if (!camera3Device2.tested) {
                        camera3Device2.tested = true;
                        String deviceType = camera3Device2.deviceType;
                        // A null or "IPCamera" type becomes "IPC", the same value parseDevices
                        // assigns.
                        if (deviceType == null || "IPCamera".equals(deviceType)) {
                            camera3Device2.deviceType = "IPC";
                        }
                    }
                }
                }
                CameraDevice.startAsyncScan(deviceSyncManager.pending, new ResultHandler(8, deviceSyncManager, sl));
                try {
                    sl.acquire();
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            } else if (deviceSyncManager.syncMode == 0) {
                // Mode 0 reports every pending device on each pass, including ones reported in
                // earlier passes.
                for (i = 0; i < deviceSyncManager.pending.size(); i++) {
                    CameraDevice camera3Device3 = deviceSyncManager.pending.get(i);
                    if (!camera3Device3.tested) {
                        camera3Device3.tested = true;
                    }
                    deviceSyncManager.callback.onDeviceAdded(deviceSyncManager.pending.get(i));
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * A device already in the list by equals is ignored. A new one triggers flush, which starts a
     * pass if none is scheduled.
     */
    public void addDevice(CameraDevice device) {
        synchronized (this.lock) {
            if (!this.pending.contains(device)) {
                this.pending.add(device);
                flush();
            }
        }
    }

    public void flush() {
        synchronized (this.lock) {
            boolean hasUntested = false;
            if (!this.paused) {
                for (int i = 0; i < this.pending.size(); i++) {
                    if (!this.pending.get(i).tested) {
                        hasUntested = true;
                        break;
                    }
                }
            }
            // There are three outcomes. Untested devices with no pass scheduled start a delayed
            // pass. Untested devices with a pass scheduled do nothing here, because that pass's
            // own flush picks them up. No untested devices, or paused set, ends the sync.
            if (this.scheduled || !hasUntested) {
                if (!hasUntested) {
                    // Mode 1 sends onDeviceRemoved for each pending device and mode 2 sends
                    // onDeviceUpdated. Other modes get no per-device call, and onCancel follows in
                    // every mode.
                    for (int i2 = 0; i2 < this.pending.size(); i2++) {
                        if (this.syncMode == 1) {
                            this.callback.onDeviceRemoved(this.pending.get(i2));
                        } else if (this.syncMode == 2) {
                            this.callback.onDeviceUpdated(this.pending.get(i2));
                        }
                    }
                    this.callback.onCancel();
                }
            } else {
                this.scheduled = true;
                new DeviceSyncDelayThread(this).start();
            }
        }
    }
}
