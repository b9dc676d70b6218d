/*
 * Drives setup of a cloud adapter for a set of camera devices and reports progress to a
 * ProgressListener. configureAdapter posts the channel payload to the bootstrap service on a
 * background thread and, after a fixed pause, calls startVerification. startVerification starts a
 * VerifyInstallThread, which polls the status and ends by calling either reportFailure or
 * waitForCameras followed by finishInstall. registerAdapter builds a registration event and passes
 * it, with two channel lists, to AdapterRegistrationTask. installChannels and disableChannels edit
 * a device shadow document and publish it, trying up to three times, while the device, devices,
 * logger and verifyAttempts fields are shared by all these steps and the threads they start.
 */
package app.adapter;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.iot.IotShadowClient;
import app.pelvilor.util.PelvilorUtils;

import app.analytics.Analytics2;
import app.connection.ConnectionContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterInstaller {

    /**
     * Listener that also exposes the connection; installChannels and disableChannels cast the
     * listener field to this type and its connection to IotShadowClient, so listener must be such
     * a host before either runs.
     */
    public interface InstallerClientHost extends ProgressListener {
        ConnectionContext getClient();
    }

    /**
     * Devices whose channels are registered and collected, and which reportFailure marks as
     * disconnected.
     */
    public final List<CameraDevice> devices;
    /**
     * Adapter host device: its bootstrapId names the bootstrap resource, and its hostAddress
     * appears in failure events and messages.
     */
    public final CameraDevice device;
    public final Analytics2 logger;
    public final String tag = AdapterInstaller.class.getSimpleName();

    /**
     * Count of verification polls, incremented by VerifyInstallThread; once it exceeds 10 the
     * install is reported as failed. Nothing here resets it, so a reused installer keeps its
     * count.
     */
    public int verifyAttempts;
    /**
     * Optional receiver of progress; setProgress does nothing while it is null.
     */
    public ProgressListener listener;

    public interface ProgressListener {
        void setProgress(int p);
        void setMessage(String message);
    }

    public AdapterInstaller(
            final Analytics2 logger, final CameraDevice device, final List<CameraDevice> devices) {
        this.logger = logger;
        this.device = device;
        this.devices = devices;
    }

    /**
     * Logs the requested channels, then posts the devices array to the bootstrap endpoint on a new
     * thread so the caller is not blocked. Entries that are not JSON objects are left out of the
     * logged list but still counted in channels and sent in the payload.
     */
    public final void configureAdapter(final JSONArray devices) {
        setProgress(50, PelvilorApplication.appContext.getString(R.string.configuring_app));
        final JSONObject event = new JSONObject();
        final JSONArray array = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            final JSONObject device = devices.optJSONObject(i);
            if (device != null) {
                // Each logged entry joins uid and deviceid with a dot, e.g. uid u1 and deviceid d7
                // give u1.d7.
                array.put(device.optString("uid") + "." + device.optString("deviceid"));
            }
        }
        try {
            event.put("channels", devices.length());
            event.put("devices", array);
        } catch (final JSONException e) {
            e.toString();
        }
        logger.logEvent("configure_parameters", event);
        new Thread() {
            @Override
            public final void run() {
                final JSONObject json = new JSONObject();
                try {
                    json.put("version", "2.0");
                    json.put("devices", devices);
                } catch (final JSONException e) {
                    e.toString();
                }
                // The phone uid must contain a dot, because its first two dot-separated parts
                // become path segments: a uid of a.b gives .../deviceBootstrap/a/b/ followed by
                // the bootstrap id.
                final String url = String.format("%s/deviceBootstrap/%s/%s/%s", config.AppConfig.adapterLaunchHost,
                        PelvilorUtils.getPhoneUid().split("\\.")[0], PelvilorUtils.getPhoneUid().split("\\.")[1], device.bootstrapId);
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "AppToken " + AccountManager.instance.authToken);
                final HashMap<String, String> params = new HashMap<>();
                // The payload is sent with every \/ escape sequence turned back into a plain
                // slash.
                params.put("payload", json.toString().replaceAll("\\\\/", "/"));
                if (!PelvilorUtils.isSuccessStatus(HttpUtil.uploadFile(url, null, null, null, null, headers, params, null).code)) {
                    reportFailure();
                    logger.logEvent("configure_parameters_failed");
                } else {
                    logger.logEvent("configure_parameters_success");
                    // Pauses 30 seconds before the first status poll; an interrupt only cuts the
                    // pause short.
                    try { sleep(30000); } catch (final InterruptedException e) {}
                    startVerification(AdapterInstaller.this);
                }
            }
        }.start();
    }

    /**
     * Logs the entries of the result array in json that match a channel in devices by serial and
     * channel number; entries with no match are left out. Any exception, including a missing
     * result array, ends the method without logging.
     */
    public final void onDevicesResult(final List<CameraDevice> devices, final JSONObject json) {
        try {
            final JSONArray array = json.getJSONArray("result");
            final JSONObject event = new JSONObject();
            final JSONArray channels = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject channel = array.getJSONObject(i);
                final String serial = channel.optString("serial");
                CameraDevice device = findChannel(channel.optInt("channel"), serial, devices);
                if (device != null) {
                    channels.put(channel.optString("uid") + "." + channel.optString("deviceid"));
                }
            }
            event.put("channels", channels.length());
            event.put("devices", channels);
            logger.logEvent("configure_parameters", event);
        } catch (final Exception e) {
            e.toString();
        }
    }

    /**
     * Linear search that returns the first device with the given serial and channel number, or
     * null when none matches; every device in the list needs a non-null serialNumber.
     */
    public static CameraDevice findChannel(int number, String serial, List<CameraDevice> devices) {
        for (CameraDevice device : devices) {
            if (device.serialNumber.equals(serial) && device.channelNumber == number)
                return device;
        }
        return null;
    }

    /**
     * Expands each device into one copy per active entry of its channel map, with channelNumber
     * parsed from the key, so keys must be integer strings; a device with keys 1 and 3 active
     * yields two copies, numbered 1 and 3.
     */
    public final ArrayList<CameraDevice> collectChannels() {
        ArrayList<CameraDevice> channels = new ArrayList<>();
        for (CameraDevice device : devices) {
            ArrayList<CameraDevice> deviceChannels = new ArrayList<>();
            // One copy of the device per channel that is not disabled
            for (String key : (java.util.Set<String>) device.getChannelMap().keySet()) {
                if (((app.camera3.DeviceMatcher) device.getChannelMap().get(key)).active) {
                    CameraDevice channel = CameraDevice.copyOf(device);
                    channel.channelNumber = Integer.parseInt(key);
                    deviceChannels.add(channel);
                }
            }
            channels.addAll(deviceChannels);
        }
        return channels;
    }

    /**
     * Builds the registration event from the active channels of every device and starts
     * AdapterRegistrationTask with that event, the active channels and the collected channel
     * copies.
     */
    public final void registerAdapter() {
        final JSONObject event = new JSONObject();
        final JSONArray array = new JSONArray();
        ArrayList<CameraDevice> installedChannels = new ArrayList<>();
        for (CameraDevice device : devices) {
            installedChannels.addAll(device.getActiveChannels());
        }
        // Collected before the loops below rewrite serial numbers.
        ArrayList<CameraDevice> channels = collectChannels();
        // Mark channels that share a serial number with another channel
        for (CameraDevice c: installedChannels) {
            // Channels for which hasMultipleItems is true are neither marked nor compared, and the
            // c == d check stops a channel from matching itself. Both members of a duplicate pair
            // get marked, since each one finds the other.
            if (!PelvilorUtils.hasMultipleItems(c)) {
                for (CameraDevice d : installedChannels) {
                    if (PelvilorUtils.hasMultipleItems(d))
                        continue;
                    if (c == d)
                        continue;
                    if (c.serialNumber.contentEquals(d.serialNumber)) {
                        c.pinned = true;
                    }
                }
            }
        }

        // Change the serial number on pinned channels
        for (CameraDevice c : installedChannels) {
            if (c.pinned) {
                // A marked channel takes its MAC address as its serial, else its shadow id, else
                // it keeps the shared serial; two channels sharing serial S with MACs m1 and m2
                // end with serials m1 and m2.
                if (c.macAddress != null && !c.macAddress.isEmpty()) {
                    c.serialNumber = c.macAddress;
                } else if (c.shadowId != null && !c.shadowId.isEmpty()) {
                    c.serialNumber = c.shadowId;
                }
            }
            // Clears the mark on every channel, marked or not, so it does not carry into a later
            // call.
            c.pinned = false;
        }

        for (CameraDevice c : installedChannels) {
            JSONObject o = new JSONObject();
            try {
                o.put("serial", c.serialNumber);
                // Channels for which hasMultipleItems is true report a fixed kind instead of their
                // own device type.
                o.put("device_kind", PelvilorUtils.hasMultipleItems(c) ? "XVR" : c.deviceType);
                o.put("manufacturer", c.manufacturer);
                o.put("firmware_brand", c.location);
                o.put("model", c.model2);
                o.put("channel", c.channelNumber);
                c.patchManufacturer(o);

                if (c.macAddress != null && !c.macAddress.isEmpty()) {
                    // Normalises the MAC to lower case with colon separators, so AA-BB-CC becomes
                    // aa:bb:cc; a channel with no MAC is still sent, and only an event is logged.
                    o.put("mac_address", c.macAddress.toLowerCase().replace("-", ":"));
                } else {
                    logger.logEvent("missing_mac_address");
                }
                array.put(o);
            } catch (JSONException e) {
                e.toString();
            }
        }
        try {
            event.put("devices", array);
            event.put("target_time_zone_name", TimeZone.getDefault().getID());
        } catch (final JSONException e) {
            e.toString();
        }
        logger.logEvent("register_adapter");
        new AdapterRegistrationTask(this, installedChannels, channels, event).start();
    }

    /**
     * Publishes a shadow update that selects and installs each channel in data that the shadow
     * already knows, blocking the caller until an attempt succeeds or three attempts fail. The
     * shadow id of each such channel is added to removeList.
     */
    public final void installChannels(final List<CameraDevice> devices, final JSONArray data, HashSet<String> removeList) throws Exception {
        final Semaphore s = new Semaphore(0);
        final JSONObject result = new JSONObject();
        result.put("success", false);
        final JSONObject event = new JSONObject();
        final JSONArray array = new JSONArray();
        event.put("devices", array);

        JSONObject json = null;
        for (int i = 0; i < data.length(); i++) {
            final JSONObject device = data.getJSONObject(i);
            String serial = device.optString("serial");
            CameraDevice channel = findChannel(device.optInt("channel"), serial, devices);
            // Entries whose channel the shadow does not know get no config and are not added to
            // removeList.
            if (((IotShadowClient) ((InstallerClientHost) listener).getClient()).getShadow().findDevice(channel) == null)
                continue;
            String deviceToRemove = channel.shadowId;
            removeList.add(deviceToRemove);
            final JSONObject channelJSON = new JSONObject();
            channelJSON.put("long_serial", channel.serialNumber);
            channelJSON.put("channel", channel.channelNumber);
            array.put(channelJSON);

            JSONObject channelsJSON;
            final JSONObject deviceJSON = new JSONObject();
            final JSONObject configJSON = new JSONObject();
            try {
                // The document is built once, from the first channel that gets this far, and every
                // later channel is merged into it under state.reported.devices.
                if (json == null)
                    json = channel.wrapInDevices(new JSONObject());

                JSONObject _state = json.optJSONObject("state");
                // If the wrapped document lacks this path, the channel is skipped, but it stays in
                // removeList and in the event.
                if (_state == null)
                    continue;
                JSONObject _reported = _state.optJSONObject("reported");
                if (_reported == null)
                    continue;
                JSONObject _devices = _reported.optJSONObject("devices");
                if (_devices == null)
                    continue;
                JSONObject _device;
                // Missing device and channels objects are created here, so all channels of one
                // shadow id end up in the same channels object.
                if (_devices.has(channel.shadowId))
                    _device = _devices.optJSONObject(channel.shadowId);
                else {
                    _device = new JSONObject();
                    _devices.put(channel.shadowId, _device);
                }
                if (_device.has("channels"))
                    channelsJSON = _device.optJSONObject("channels");
                else {
                    channelsJSON = new JSONObject();
                    _device.put("channels", channelsJSON);
                }

                configJSON.put("apiHost", device.optString("apihost"));
                configJSON.put("apiKey", device.optString("apikey"));
                configJSON.put("userId", device.optString("uid"));
                configJSON.put("deviceId", device.optString("deviceid"));
                configJSON.put("selected", true);
                deviceJSON.put("install", true);
                // Keyed by the channel value from data read as a string, so channel 2 is stored
                // under the key 2.
                channelsJSON.put(device.optString("channel"), configJSON);
                _device.put("actions", deviceJSON);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        // Up to three publishes. s starts with no permits, so acquire blocks until a release, and
        // then the success flag in result, which is also handed to InstallCallback, decides
        // whether to return. Every failed attempt, the third included, is followed by a 3 second
        // sleep before the timeout is logged and the exception thrown.
        for (int j = 0; j < 3; j++) {
            final JSONObject jsonmust = json;
            final InstallCallback run = new InstallCallback(this, result, event, s);
            IotShadowClient c = (IotShadowClient) ((InstallerClientHost) listener).getClient();

            c.publish(jsonmust.toString(), run);
            try { s.acquire(); } catch (InterruptedException e) { }
            if (result.optBoolean("success")) {
                return;
            }
            Thread.sleep(3000);
        }
        logger.logEvent("install_action_timeout", event);
        throw new Exception("Unsuccessful IoT request!");
    }

    /**
     * Publishes a shadow update that deselects each given channel, using the same three-attempt
     * publish loop as installChannels. An empty list returns at once, and after the third failed
     * attempt this method returns normally instead of throwing.
     */
    public final void disableChannels(final List<CameraDevice> devices) throws JSONException, InterruptedException {
        if (devices.size() < 1)
            return;
        final Semaphore s = new Semaphore(0);
        final JSONObject result = new JSONObject();
        result.put("success", false);
        final JSONObject event = new JSONObject();

        JSONObject json = null;
        for (CameraDevice channel : devices) {
            String channelNumber = Integer.toString(channel.channelNumber);
            JSONObject channelJSON = new JSONObject();
            JSONObject channelsJSON;
            JSONObject deviceJSON;
            try {
                if (json == null)
                    json = channel.wrapInDevices(new JSONObject());

                JSONObject _state = json.optJSONObject("state");
                if (_state == null)
                    continue;
                JSONObject _reported = _state.optJSONObject("reported");
                if (_reported == null)
                    continue;
                JSONObject _devices = _reported.optJSONObject("devices");
                if (_devices == null)
                    continue;
                if (_devices.has(channel.shadowId))
                    deviceJSON = _devices.optJSONObject(channel.shadowId);
                else {
                    deviceJSON = new JSONObject();
                    _devices.put(channel.shadowId, deviceJSON);
                }
                if (deviceJSON.has("channels"))
                    channelsJSON = deviceJSON.optJSONObject("channels");
                else {
                    channelsJSON = new JSONObject();
                    deviceJSON.put("channels", channelsJSON);
                }

                channelJSON.put("selected", false);
                // Keyed by channel number as a string; channels 1 and 2 of one shadow id share a
                // single channels object.
                channelsJSON.put(channelNumber, channelJSON);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < 3; j++) {
            final JSONObject jsonmust = json;
            final DeselectCallback run = new DeselectCallback(this, result, event, s);
            IotShadowClient c = (IotShadowClient) ((InstallerClientHost) listener).getClient();

            c.publish(jsonmust.toString(), run);
            try { s.acquire(); } catch (InterruptedException e) { }
            if (result.optBoolean("success")) {
                return;
            }
            Thread.sleep(3000);
        }
    }

    /**
     * Reports 100 percent and logs, as new activations, how many of the given channels have
     * recording2 set.
     */
    public final void finishInstall(List<CameraDevice> devices) {
        setProgress(100, PelvilorApplication.appContext.getString(R.string.cameras_ready_to_view));
        final JSONObject event = new JSONObject();
        int newActivations = 0;
        for (CameraDevice c : devices) {
            if (c.recording2)
                newActivations++;
        }
        try {
            event.put("numberOfNewActivations", newActivations);
        } catch (final JSONException e) {
            e.toString();
        }
        logger.logEvent("install_complete", event);
    }

    /**
     * Marks every device disconnected, queues a failure event that names the adapter by its host
     * address, and reports progress -1 with a null message.
     */
    public final void reportFailure() {
        List<CameraDevice> list = devices;
        for (CameraDevice device : list)
            device.connected = false;
        JSONObject subevent = new JSONObject();
        JSONArray subevents = new JSONArray();
        for (CameraDevice channel : devices) {
            if (channel.phoneId != null) {
                // Only a phone id with exactly two dot-separated parts adds its second part, so
                // a.b adds b while a.b.c adds nothing.
                String[] ids = channel.phoneId.split("\\.");
                if (ids.length == 2) {
                    subevents.put(ids[1]);
                }
            }
        }
        try {
            subevent.put("action", "failed");
            subevent.put("identifier", device.hostAddress);
            subevent.put("devices", subevents);
        } catch (final JSONException e) {
            e.toString();
        }
        logger.getEventQueue().addEvent(logger.getEventQueue().eventBuilder.makeValueEvent("cloud_adapter_setup", subevent), true);
        setProgress(-1, null);
    }

    /**
     * Each call starts a new VerifyInstallThread, which may call this again to poll once more, so
     * retries run as a chain of threads sharing verifyAttempts.
     */
    public static void startVerification(AdapterInstaller installer) {
        installer.setProgress(75, PelvilorApplication.appContext.getString(R.string.verifying_install));
        installer.logger.logEvent("verify_install");
        new VerifyInstallThread(installer).start();
    }

    /**
     * Sends both the progress and the message to listener, or nothing when it is null.
     */
    public final void setProgress(int p, String message) {
        if (listener != null) {
            listener.setProgress(p);
            listener.setMessage(message);
        }
    }

    /**
     * Blocks the calling thread for about 30 seconds, or about 90 when isDefaultHikvision is true
     * for any device, updating progress as it goes.
     */
    public final void waitForCameras(java.util.List<CameraDevice> devices) {
        logger.logEvent("waiting_for_cameras_to_start");
        int ticks = 30;
        for (CameraDevice device: devices) {
            if (device.isDefaultHikvision()) {
                ticks = 90;
                break;
            }
        }
        // 900 ticks of 33 ms take about 29.7 seconds and 2700 take about 89.1; an empty list
        // always gives 900.
        ticks *= 30;
        // Each tick reports the progress computed on the previous tick
        int progress = 1;
        for (int i = 0; i < ticks; i++) {
            setProgress(progress, PelvilorApplication.appContext.getString(R.string.waiting_for_cameras_to_start));
            try { Thread.sleep(33); } catch (InterruptedException ignored) {}
            // With 900 ticks, i = 450 gives 50, and the value computed on the last tick, 99, is
            // never reported.
            progress = (int) (((float) i / (float) ticks * 100f));
        }
    }
}
