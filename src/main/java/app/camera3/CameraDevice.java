/*
 * Models one camera or recorder, found on the network or listed in the account, as public mutable
 * fields for network, identity, credentials and install state, and decides what the setup screens
 * show and send for it. Static helpers pick a vendor subclass instance, compare devices by their
 * identifiers, and look the device up in AccountManager's camera list by serial plus an optional
 * "-CA" suffix. Per-channel state lives in channelMap, keyed by channel-number strings holding
 * DeviceMatcher entries; applyShadow fills it from a cloud shadow, and the status, detail and
 * count methods read it afterwards. JSON builders produce the nested state.reported payloads,
 * while install and probeDevice start vendor setup tasks.
 */
package app.camera3;

import app.evvinor.fragments.DeviceConfigCallback;
import app.connection.ConnectionContext;
import app.core2.HttpUtil;
import app.core2.AccountManager;
import app.device.ReolinkDevice;
import app.device.tasks.DownloadSuccessCallback;
import app.device.tasks.LoginHandler;
import app.device.tasks.SwitchTask;
import app.devicesetup.CameraSetupTask;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.devicesetup.NetworkInfoCallback;
import app.iot.IotShadowClient;
import app.login.LoginResultListener;
import app.pelvilor.util.PelvilorUtils;
import app.onvif.OnvifCamera;
import app.settings.TvtSettings;
import app.util.TimeUtils;
import app.adapter.DeviceViewHolder;
import app.ui.handlers.BaseActivity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableString;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import axis.AxisAuthenticator;
import axis.AxisCamera;
import axis.RootPasswordCallback;

import device.dahua.DahuaIpcDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloneable so copyOf can start from a shallow field-by-field copy, which leaves the final
 * collections shared between original and copy.
 */
public class CameraDevice extends app.core2.CameraDevice implements Cloneable {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Cloud shadow record; isStale reads its authentication result and test time.
     */
    public AwsIotShadow.Device shadowDevice;
    public boolean cloudAvailable = false;
    /**
     * Starts as "admin"; resetUsername may switch it to "root" depending on manufacturer.
     */
    public String username = "admin";
    public String password = null;
    public String hostAddress;
    public String logger;
    public final String emptyValue = "";
    public boolean tested = false;
    public String shadowId;
    /**
     * Compared last in areDevicesIdentical, and only when it is non-empty on the first device.
     */
    public String shadowKey = "";
    public String backupHost;
    public String label;
    /**
     * Set per copy by getActiveChannels from the channelMap key.
     */
    public int channelNumber;
    public String groupName = "pelvilor";
    public final String defaultGroup = "pelvilor";
    public String model2;
    /**
     * Normalised by resolveImage, which swaps null, empty or the text "null" for
     * getDefaultImage().
     */
    public String imageUri = "drawable://2131231024";
    /**
     * Rewritten by updateInstallStatus; getInstallStatus compares it with the translated
     * "installed" string.
     */
    public String statusText = "   ";
    public int statusColor;
    public String version;
    public String description;
    public String manufacturer;
    public boolean online;
    public boolean selected;
    public int timeoutMs;
    public int retryCount;
    public String vendorCode;
    public String modelCode;
    public String modelName;
    public String deviceType;
    public String firmware;
    public boolean ignoreErrors = false;
    public boolean forceRefresh = false;
    public String macAddress;
    public String serialNumber;
    public String displayName;
    public boolean connected = false;
    public boolean loggedIn = false;
    public int port;
    /**
     * Set by probeDevice for Axis cameras to the first entry of addressList.
     */
    public InetAddress routerAddress;
    public String ipAddress;
    public String hint;
    public String location;
    public long lastSeen;
    public boolean streaming = false;
    public String gatewayAddress;
    public boolean locked = false;
    public long lastScanned;
    public String subtype;
    public boolean discovered = false;
    public boolean scanned = false;
    public boolean statusResolved;
    public boolean statusDisplayed;
    public boolean upgraded = false;
    /**
     * resolveImage ORs cloudAvailable into this flag; getStatusLabel marks the device when it is
     * false.
     */
    public boolean displayCa = false;
    public boolean cloudDevice;
    public int rebootCount;
    public boolean needsUpdate;
    public boolean rebooting;
    public String ipv4Address;
    public String ipv6Address;
    /**
     * When true, the IPv4 labels and detail text get a warning sign appended.
     */
    public boolean sameIpv4 = false;
    /**
     * Preferred over serialNumber by findSerial.
     */
    public String shortSerial;
    public boolean pinned = false;
    public boolean hidden = false;
    /**
     * When true, isStale returns false before any other check.
     */
    public boolean authSkipped = false;
    /**
     * Adds the "[DUPE]" marker in getStatusLabel.
     */
    public boolean duplicate = false;
    public long createdAt;
    public String name2;
    /**
     * probeDevice casts the first element to InetAddress for the Axis path, so entries must be
     * InetAddress objects.
     */
    public final ArrayList addressList = new ArrayList<>();
    public final HashMap cache = new HashMap<>();
    public String cloudName;
    public int httpPort = 80;
    public int rtspPort = 554;
    public int sequence = 0;
    public String statusText2;
    public int attempts;
    /**
     * Keys are parsed with Integer.parseInt in getActiveChannels, so each key must be a decimal
     * channel number.
     */
    public final HashMap channelMap = new HashMap<>();
    public boolean confirmedByPair;
    /**
     * Seconds since the epoch, copied from the shadow's time tested in isStale.
     */
    public long authTestedAt;
    public boolean installRequested;
    public boolean installFinished;
    public boolean installPending;
    public boolean recording2;
    public boolean secure;
    public String phoneId;
    public String installedVersion;
    public String bootstrapId;
    /** Thumbnail image of the model, from the setup support check (image_url_thumb). */
    public String thumbnailUrl;
    /** Results of the setup support check (deviceSupport) used by the installers. */
    public boolean supportChecked;
    public boolean supported;
    public boolean supportedCa;
    public boolean hasDisplay;
    public String appVersion;
    public String appUrl;
    public String friendlyModelName;
    public long modelId;
    public String newFirmwareVersion;
    public String firmwareVersionCap;
    public String rescueUrl;
    /** Stream server and stream name handed out by the account login. */
    public String wowza;
    public String streamName;
    public String wowzaApp;
    /** Set when an installed firmware asks for a reboot; the reboot time is in seconds. */
    public boolean rebootRequired;
    public long rebootStartTime;
    public String failureReason;

    /**
     * resolveImage calls this on a selectHandler instance, so a vendor subclass can give its own
     * default image.
     */
    public String getDefaultImage() {
        return "drawable://2131231024";
    }

    public static boolean isKnownOnvifAddress(OnvifCamera onvifCamera, CameraDevice cameraDevice) {
        for (int i = 0; i < onvifCamera.addresses.size(); i++) {
            String str = (String) onvifCamera.addresses.get(i);
            if (str != null) {
                String str2 = cameraDevice.ipv4Address;
                if (str2 != null && str.contains(str2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String ipToBinaryString(String str) {
        String[] parts = str.split("\\.");
        String result = "";
        for (String part : parts) {
            result = result + String.format("%8s", Integer.toBinaryString(Integer.parseInt(part) & 0xff)).replace(' ', '0');
        }
        return result;
    }

    /**
     * Returns a fresh, empty instance of the matching vendor class, not a copy; callers use it
     * only for type-specific answers such as getTypeKey and getDefaultImage. The ONVIF instanceof
     * test comes first, so an ONVIF device maps to OnvifCamera whatever its manufacturer. Vivotek
     * needs a non-null modelName, because a name starting with "N" selects the recorder class.
     * Anything unrecognised falls back to the base class.
     */
    public static CameraDevice selectHandler(CameraDevice cameraDevice) {
        if (cameraDevice instanceof OnvifCamera) {
            return new OnvifCamera();
        } else if ("Reolink".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new ReolinkDevice();
        } else if ("TVT".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new TvtSettings();
        } else if ("vivotek".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return cameraDevice.modelName.startsWith("N") ? new app.vivotek.XvrDevice() : new app.vivotek.IpcDevice();
        } else if ("dahua".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new DahuaIpcDevice();
        } else if ("axis".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new AxisCamera();
        } else if ("hikvision".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new app.devicesetup.IpcDevice();
        } else if ("hikvision".equalsIgnoreCase(cameraDevice.manufacturer)) {
            return new app.devicesetup.XvrDevice();
        }
        return new CameraDevice();
    }

    /**
     * Maps a type key string back to a vendor instance; equals is called on the literals, so a
     * null or unknown key safely yields a base CameraDevice.
     */
    public static CameraDevice fromTypeName(String str) {
        return "hikvision-xvr".equals(str) ? new app.devicesetup.XvrDevice() : "hikvision-ipc".equals(str) ? new app.devicesetup.IpcDevice() : "axis".equals(str) ? new AxisCamera() : "onvif".equals(str) ? new OnvifCamera() : "dahua".equals(str) ? new DahuaIpcDevice() : "vivotek".equals(str) ? new app.vivotek.IpcDevice() : "vivotek-xvr".equals(str) ? new app.vivotek.XvrDevice() : "tvt".equals(str) ? new TvtSettings() : "reolink".equals(str) ? new ReolinkDevice() : new CameraDevice();
    }

    /**
     * Built on clone, so channelMap, addressList and cache are the same objects in the copy;
     * changing a copy's channels changes the original's as well.
     */
    public static CameraDevice copyOf(CameraDevice cameraDevice) {
        CameraDevice cameraDevice2 = (CameraDevice) cameraDevice.clone();
        cameraDevice2.hostAddress = cameraDevice.hostAddress;
        cameraDevice2.username = cameraDevice.username;
        cameraDevice2.password = cameraDevice.password;
        cameraDevice2.httpPort = cameraDevice.httpPort;
        cameraDevice2.rtspPort = cameraDevice.rtspPort;
        cameraDevice2.serialNumber = cameraDevice.serialNumber;
        cameraDevice2.deviceType = cameraDevice.deviceType;
        cameraDevice2.manufacturer = cameraDevice.manufacturer;
        cameraDevice2.location = cameraDevice.location;
        cameraDevice2.model2 = cameraDevice.model2;
        cameraDevice2.channelNumber = cameraDevice.channelNumber;
        return cameraDevice2;
    }

    /**
     * Returns as soon as the thread starts; the list and callback are handed to
     * DeviceSupportThread.
     */
    public static void startAsyncScan(ArrayList arrayList, InfoCallback simpleHttp) {
        new DeviceSupportThread(arrayList, simpleHttp).start();
    }

    /**
     * A flat payload with time zone id, raw offset in seconds and actions.authenticate = true,
     * without credentials or the state/reported/devices wrapper. On JSONException the partly
     * filled object is still returned.
     */
    public static JSONObject buildAuthenticateRequest() {
        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject actions = new JSONObject();
            actions.put("authenticate", true);
            jSONObject.put("tz", TimeUtils.getTimeZoneId());
            jSONObject.put("tzOffset", TimeUtils.getRawOffsetSeconds());
            jSONObject.put("actions", actions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Copies identity and the add-by-IP address from the shadow into cameraDevice; the port string
     * goes through Integer.parseInt, so a non-numeric port throws. For each shadow channel an
     * existing DeviceMatcher is reused or a new one is made for this device, and its active flag
     * is recomputed against adapter on every call. Channels absent from the shadow stay in the
     * map.
     */
    public static void applyShadow(AwsIotShadow.Device device, CameraDevice cameraDevice, CameraDevice adapter) {
        if (device.getInfo() != null) {
            cameraDevice.manufacturer = device.getInfo().getManufacturer();
            cameraDevice.model2 = device.getInfo().getModel();
            cameraDevice.serialNumber = device.getInfo().getSerial();
        }
        if (device.getAddByIP() != null) {
            cameraDevice.hostAddress = device.getAddByIP().getIp();
            cameraDevice.ipAddress = device.getAddByIP().getIp();
            cameraDevice.port = Integer.parseInt(device.getAddByIP().getPort());
            cameraDevice.httpPort = Integer.parseInt(device.getAddByIP().getPort());
            cameraDevice.ipv4Address = cameraDevice.ipAddress;
        }
        Map channels = device.getChannels();
        if (channels != null) {
            for (String key : (Set<String>) channels.keySet()) {
                DeviceMatcher matcher = (DeviceMatcher) cameraDevice.getChannelMap().get(key);
                if (matcher == null) {
                    matcher = new DeviceMatcher(cameraDevice);
                    cameraDevice.getChannelMap().put(key, matcher);
                }
                matcher.channel = key;
                matcher.active = matcher.matchesDevice(adapter);
            }
        }
        // Becomes "XVR" when hasMultipleItems is true; otherwise the previous type is kept.
        cameraDevice.deviceType = PelvilorUtils.hasMultipleItems(cameraDevice) ? "XVR" : cameraDevice.deviceType;
    }

    /**
     * Produces {"state":{"reported":{"actions":{"uninstall":X}}}}. A null argument is stored as
     * JSONObject.NULL, because putting a plain null in org.json removes the key instead of sending
     * an explicit null.
     */
    public static JSONObject buildUninstallState(Boolean uninstall) {
        JSONObject root = new JSONObject();
        JSONObject state = new JSONObject();
        JSONObject reported = new JSONObject();
        JSONObject actions = new JSONObject();
        try {
            root.put("state", state);
            state.put("reported", reported);
            reported.put("actions", actions);
            actions.put("uninstall", uninstall == null ? JSONObject.NULL : uninstall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Linear scan of the account's cameras, skipping inactive ones and returning the first whose
     * regionCode matches serial plus suffix under matchesName. For example, serial "ABC-123" with
     * suffix "-CA" matches a regionCode "abc123ca". Returns null when nothing matches.
     */
    public static app.core2.CameraDevice findMatchingDevice(CameraDevice cameraDevice, String suffix) {
        for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
            app.core2.CameraDevice candidate = AccountManager.instance.cameras.get(i);
            if (candidate.isActiveStatus() && cameraDevice.matchesName(candidate, cameraDevice.serialNumber + suffix)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * True as soon as any one of long serial, short serial, MAC or IPv6 is non-empty, checked in
     * that order; a null device is not identifiable.
     */
    public static boolean isIdentifiable(CameraDevice cameraDevice) {
        if (cameraDevice == null) {
            String.format("[isIdentifiable] device1 == null");
            return false;
        }
        String str = cameraDevice.serialNumber;
        if (str != null && !str.isEmpty()) {
            return true;
        }
        String str2 = cameraDevice.shortSerial;
        if (str2 != null && !str2.isEmpty()) {
            return true;
        }
        String str3 = cameraDevice.macAddress;
        if (str3 != null && !str3.isEmpty()) {
            return true;
        }
        String str4 = cameraDevice.ipv6Address;
        if (str4 != null && !str4.isEmpty()) {
            return true;
        }
        String.format("[isIdentifiable] Can't identify %s", cameraDevice.displayName);
        return false;
    }

    /**
     * Both lookups always run; a match on the plain serial or on the "-CA" record is enough.
     */
    public static boolean hasDeviceEntry(CameraDevice cameraDevice) {
        boolean matched = findMatchingDevice(cameraDevice, "") != null;
        boolean caMatched = findMatchingDevice(cameraDevice, "-CA") != null;
        return matched || caMatched;
    }

    /**
     * Any single shared identifier suffices: long serial, short serial, findSerial, MAC, IPv6,
     * then shadow key, each compared ignoring case. A field is used only when it is non-empty on
     * first, so two devices with all fields empty are never identical. Either argument null gives
     * false.
     */
    public static boolean areDevicesIdentical(CameraDevice first, CameraDevice second) {
        if (first != null && second != null) {
            String str = first.serialNumber;
            if (str != null && !str.isEmpty() && first.serialNumber.equalsIgnoreCase(second.serialNumber)) {
                String.format("[areDevicesIdentical] Identical long_serial found for %s", first.displayName);
                return true;
            }
            String str2 = first.shortSerial;
            if (str2 != null && !str2.isEmpty() && first.shortSerial.equalsIgnoreCase(second.shortSerial)) {
                String.format("[areDevicesIdentical] Identical short_serial found for %s", first.displayName);
                return true;
            }
            if (first.findSerial() != null && !first.findSerial().isEmpty() && first.findSerial().equalsIgnoreCase(second.findSerial())) {
                String.format("[areDevicesIdentical] Identical findSerial() found for %s", first.displayName);
                return true;
            }
            String str3 = first.macAddress;
            if (str3 != null && !str3.isEmpty() && first.macAddress.equalsIgnoreCase(second.macAddress)) {
                String.format("[areDevicesIdentical] Identical macAddress found for %s", first.displayName);
                return true;
            }
            String str4 = first.ipv6Address;
            if (str4 != null && !str4.isEmpty() && first.ipv6Address.equalsIgnoreCase(second.ipv6Address)) {
                String.format("[areDevicesIdentical] Identical ipv6Address found for %s", first.displayName);
                return true;
            }
            String str5 = first.shadowKey;
            if (str5 != null && !str5.isEmpty() && first.shadowKey.equalsIgnoreCase(second.shadowKey)) {
                String.format("[areDevicesIdentical] Identical shadow_key found for %s", first.displayName);
                return true;
            }
            return false;
        }
        String.format("[areDevicesIdentical] Found NULL device.");
        return false;
    }

    /**
     * True when both or neither are OnvifCamera; other vendor subclasses all count as the same
     * kind.
     */
    public static boolean isSameKind(CameraDevice first, CameraDevice second) {
        boolean isOnvif = first instanceof OnvifCamera;
        boolean neitherOnvif = !isOnvif && !(second instanceof OnvifCamera);
        boolean bothOnvif = isOnvif && second instanceof OnvifCamera;
        return neitherOnvif || bothOnvif;
    }

    /**
     * A device is not stale if auth was skipped, it has a cloud id, it has an account entry, or
     * the shadow shows a successful authentication tested within the last 3600 seconds. For
     * example, a test 1000 s ago that succeeded returns false, while one 4000 s ago falls through.
     * Reading the shadow also updates authTestedAt as a side effect.
     */
    public final boolean isStale() {
        if (this.authSkipped) {
            return false;
        }
        if (hasCloudId()) {
            return false;
        }
        if (findMatchingDevice(this, "") != null) {
            return false;
        }
        AwsIotShadow.Device device = this.shadowDevice;
        if (device != null && device.getAuthentication() != null && this.shadowDevice.getAuthentication().getAuthenticated() != null) {
            Boolean authenticated = this.shadowDevice.getAuthentication().getAuthenticated();
            this.authTestedAt = this.shadowDevice.getAuthentication().getTimeTested().intValue();
            // Converted to seconds to match the shadow's time tested.
            long now = System.currentTimeMillis() / 1000L;
            // Successfully authenticated within the last hour
            if (this.authTestedAt > now - 3600L && authenticated) {
                return false;
            }
        }
        // The final step never reports an XVR as stale; any other type reaching this point is.
        return !this.deviceType.contentEquals("XVR");
    }

    /**
     * Nests the payload as state.reported.devices.<shadowId>, so shadowId must be set before this
     * is called.
     */
    public final JSONObject wrapInDevices(JSONObject jSONObject) {
        JSONObject root = new JSONObject();
        JSONObject state = new JSONObject();
        JSONObject reported = new JSONObject();
        JSONObject devices = new JSONObject();
        try {
            root.put("state", state);
            state.put("reported", reported);
            reported.put("devices", devices);
            devices.put(this.shadowId, jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Adds another device's payload to a root built by wrapInDevices, so one message can carry
     * several devices. If the root lacks that path, the JSONException is printed and nothing is
     * added.
     */
    public final void putIntoDevices(JSONObject jSONObject, JSONObject root) {
        try {
            root.getJSONObject("state").getJSONObject("reported").getJSONObject("devices").put(this.shadowId, jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both flags are set first, so the status counts as resolved and shown whichever branch runs.
     * Branch order matters: a multi-channel device with any cloud channel, or one whose cloud
     * record matches adapter, is "installed"; without a cloud id it is ready to install; with a
     * cloud id owned elsewhere it is ready to install plus a second line for the other adapter.
     */
    public void updateInstallStatus(CameraDevice adapter) {
        this.statusResolved = true;
        this.statusDisplayed = true;
        if (PelvilorUtils.hasMultipleItems(this) && hasCloudChannel()) {
            this.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installed);
            this.statusColor = DeviceViewHolder.OK_COLOR;
        } else if (isSameCloudDevice(adapter)) {
            this.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installed);
            this.statusColor = DeviceViewHolder.OK_COLOR;
        } else if (!hasCloudId()) {
            this.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.ready_to_install);
            this.statusColor = DeviceViewHolder.OK_COLOR;
        } else {
            this.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.ready_to_install) + "\n"
                    + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.on_another_adapter);
            this.statusColor = DeviceViewHolder.OK_COLOR;
        }
    }

    public boolean isCloudAvailable() {
        return this.cloudAvailable;
    }

    /**
     * Model and serial are filled only when still empty, so values already present win. The ports
     * take the JSON values when the keys exist and keep the current ones otherwise. optString
     * returns "" for a missing key, so an empty field stays empty.
     */
    public final void applyDeviceInfo(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        String str = this.model2;
        if (str == null || str.isEmpty()) {
            this.model2 = jSONObject.optString("model");
        }
        String str2 = this.serialNumber;
        if (str2 == null || str2.isEmpty()) {
            this.serialNumber = jSONObject.optString("serial");
        }
        this.rtspPort = jSONObject.optInt("rtsp_port", this.rtspPort);
        this.httpPort = jSONObject.optInt("http_port", this.httpPort);
    }

    public void resetPassword() {
        this.password = "admin";
    }

    /**
     * Needs a non-null manufacturer, matched by upper-case substring. Dahua, or any model name
     * starting with "3", gets "admin". Vivotek gets "admin" only when this instance's getTypeKey
     * contains "xvr", otherwise "root". An unrecognised vendor keeps its current username.
     */
    public void resetUsername() {
        if (this.manufacturer.toUpperCase().contains("AXIS")) {
            this.username = "root";
        } else if (this.manufacturer.toUpperCase().contains("HIKVISION")) {
            this.username = "admin";
        } else if (!this.manufacturer.toUpperCase().contains("DAHUA") && !this.modelName.startsWith("3")) {
            if (this.manufacturer.toUpperCase().contains("VIVOTEK")) {
                if (getTypeKey().contains("xvr")) {
                    this.username = "admin";
                } else {
                    this.username = "root";
                }
            } else if (this.manufacturer.toUpperCase().contains("TVT")) {
                this.username = "admin";
            } else if (this.manufacturer.toUpperCase().contains("REOLINK")) {
                this.username = "admin";
            }
        } else {
            this.username = "admin";
        }
    }

    /**
     * The base class reports "hikvision-ipc"; buildCredentialsJson sends the key of
     * selectHandler(this) rather than of this instance.
     */
    public String getTypeKey() {
        return "hikvision-ipc";
    }

    public boolean isHikvision() {
        return "hikvision".equalsIgnoreCase(this.manufacturer);
    }

    /**
     * Exact case-insensitive comparison, unlike matchesName, which also ignores "/" and "-".
     */
    public boolean hasSameName(app.core2.CameraDevice cameraDevice, String str) {
        return cameraDevice.regionCode.equalsIgnoreCase(str);
    }

    public boolean isUnsupported() {
        return false;
    }

    /**
     * One copyOf per active channel, with channelNumber parsed from the map key; the copies share
     * this device's channelMap. The order follows HashMap iteration.
     */
    public ArrayList getActiveChannels() {
        ArrayList arrayList = new ArrayList();
        for (String str : (Set<String>) getChannelMap().keySet()) {
            if (((DeviceMatcher) getChannelMap().get(str)).active) {
                CameraDevice copyOf = copyOf(this);
                copyOf.channelNumber = Integer.parseInt(str);
                arrayList.add(copyOf);
            }
        }
        return arrayList;
    }

    public void onUpdate() {
    }

    /**
     * Appends one connection object; apihost, apikey, uid and deviceid come from the second
     * argument and become "" when missing. Type: Hikvision gives "hikvision-ipc" when deviceType
     * is "ipc" ignoring case and "hikvision-xvr" otherwise. Axis gives "axis". Any other non-null
     * manufacturer gives "onvif" only for OnvifCamera. A null manufacturer always gives "".
     */
    public void addConnectionEntry(JSONArray jSONArray, JSONObject jSONObject) throws MalformedURLException, JSONException {
        String str;
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("host", this.hostAddress);
        jSONObject2.put("channel", this.channelNumber);
        jSONObject2.put("user", this.username);
        jSONObject2.put("pass", this.password);
        jSONObject2.put("apihost", jSONObject.optString("apihost"));
        jSONObject2.put("apikey", jSONObject.optString("apikey"));
        jSONObject2.put("uid", jSONObject.optString("uid"));
        jSONObject2.put("deviceid", jSONObject.optString("deviceid"));
        jSONObject2.put("httpport", this.httpPort);
        jSONObject2.put("rtspport", this.rtspPort);
        String str2 = this.manufacturer;
        if (str2 != null) {
            if ("hikvision".equalsIgnoreCase(str2)) {
                str = this.deviceType.equalsIgnoreCase("ipc") ? "hikvision-ipc" : "hikvision-xvr";
            } else if ("axis".equalsIgnoreCase(this.manufacturer)) {
                str = "axis";
            } else {
                str = this instanceof OnvifCamera ? "onvif" : "";
            }
        } else {
            str = "";
        }
        jSONObject2.put("type", str);
        jSONArray.put(jSONObject2);
    }

    /**
     * Short serial first, then long serial; null, not "", when both are empty.
     */
    public final String findSerial() {
        String str = this.shortSerial;
        if (str == null || str.isEmpty()) {
            String str2 = this.serialNumber;
            if (str2 == null || str2.isEmpty()) {
                return null;
            }
            return this.serialNumber;
        }
        return this.shortSerial;
    }

    /**
     * Only for manufacturer exactly "hikvision" whose serial starts with neither "DS-" nor "iDS-";
     * the JSON manufacturer is then replaced by a single space. serialNumber must be non-null on
     * that path.
     */
    public void patchManufacturer(JSONObject jSONObject) throws JSONException {
        if ("hikvision".equals(this.manufacturer) && !this.serialNumber.startsWith("DS-") && !this.serialNumber.startsWith("iDS-")) {
            jSONObject.put("manufacturer", " ");
        }
    }

    /**
     * Replaces a null, empty or literal "null" image with the default image.
     */
    public void resolveImage() {
        String str = this.imageUri;
        String str2;
        if (str != null && !str.isEmpty() && !"null".equalsIgnoreCase(this.imageUri)) {
            str2 = this.imageUri;
        } else {
            str2 = getDefaultImage();
        }
        this.imageUri = str2;
        // An image containing "generic" is swapped for the vendor handler's default image.
        if (str2.contains("generic")) {
            this.imageUri = selectHandler(this).getDefaultImage();
        }
        // Once set, displayCa stays true; cloudAvailable can only turn it on.
        this.displayCa = this.displayCa || this.cloudAvailable;
    }

    /**
     * Only Hikvision IPC units start a setup task: CameraSetupTask checks the activation address
     * and then hands deviceConfigCallback to LoginHandler. An Axis IPC, or any non-IPC device,
     * reports configured at once.
     */
    public void install(CAInstallationActivity cAInstallationActivity, DeviceConfigCallback deviceConfigCallback) {
        if ("IPC".equals(this.deviceType)) {
            if ("HIKVISION".equalsIgnoreCase(this.manufacturer)) {
                CameraSetupTask cameraSetupTask = new CameraSetupTask(cAInstallationActivity, this, new NoOpDeviceListener());
                cameraSetupTask.checkActivationAddress(new LoginHandler(6, cameraSetupTask, deviceConfigCallback));
            } else if ("AXIS".equalsIgnoreCase(this.manufacturer)) {
                deviceConfigCallback.onConfigured();
            }
        } else {
            deviceConfigCallback.onConfigured();
        }
    }

    /**
     * The password is encrypted with the secret key of the context's link, so connectionContext
     * must be an IotShadowClient. Any failure is caught and printed, and whatever was built is
     * still wrapped under shadowId.
     */
    public JSONObject buildCredentialsJson(ConnectionContext connectionContext) {
        JSONObject jSONObject = new JSONObject();
        try {
            String encryptAesEcb = PelvilorUtils.encryptAesEcb(this.password, ((IotShadowClient) connectionContext).link.getSecretKey());
            String typeKey = selectHandler(this).getTypeKey();
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("username", this.username);
            jSONObject2.put("password", encryptAesEcb);
            JSONObject jSONObject3 = new JSONObject();
            jSONObject3.put("authenticate", true);
            jSONObject.put("credentials", jSONObject2);
            jSONObject.put("actions", jSONObject3);
            jSONObject.put("type", typeKey);
            jSONObject.put("tz", TimeUtils.getTimeZoneId());
            jSONObject.put("tzOffset", TimeUtils.getRawOffsetSeconds());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wrapInDevices(jSONObject);
    }

    public HashMap getChannelMap() {
        return this.channelMap;
    }

    /**
     * A new list on each call, in HashMap iteration order; changing it does not change the map.
     */
    public ArrayList getChannelList() {
        ArrayList arrayList = new ArrayList();
        HashMap map = this.channelMap;
        for (String str : (Set<String>) map.keySet()) {
            arrayList.add((DeviceMatcher) map.get(str));
        }
        return arrayList;
    }

    /**
     * Markers are prepended, so a hidden, non-CA, duplicate, stale device reads
     * "[HIDDEN][!DISPLAY_CA][DUPE][STALE]". isStale scans the account list each time.
     */
    public final String getStatusLabel() {
        String str = "";
        if (isStale()) {
            str = "[STALE]";
        }
        if (this.duplicate) {
            str = "[DUPE]" + str;
        }
        if (!this.displayCa) {
            str = "[!DISPLAY_CA]" + str;
        }
        return this.hidden ? "[HIDDEN]" + str : str;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Reads the Wi-Fi DHCP data and reports the raw integers as decimal strings, plus dotted forms
     * under ipInfoConverted. The prefix length comes from the phone's own interface; the last IPv4
     * entry wins, and it stays 0 if the lookup fails. gatewayAddress is also updated as a side
     * effect.
     */
    public final JSONObject buildNetworkInfoJson() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        DhcpInfo dhcpInfo = ((WifiManager) PelvilorApplication.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        String valueOf = String.valueOf(dhcpInfo.gateway);
        String valueOf2 = String.valueOf(dhcpInfo.ipAddress);
        String valueOf3 = String.valueOf(dhcpInfo.netmask);
        int i = dhcpInfo.ipAddress;
        short s = 0;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ipFromInt(i)));
            if (networkInterface != null) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getAddress() instanceof Inet4Address) {
                        s = interfaceAddress.getNetworkPrefixLength();
                    }
                }
            }
        } catch (SocketException e) {
            e.toString();
        } catch (UnknownHostException e2) {
            e2.toString();
        }
        this.gatewayAddress = ipFromInt(dhcpInfo.gateway);
        try {
            jSONObject.put("netmaskend", s);
            jSONObject.put("address", valueOf2);
            jSONObject.put("gateway", valueOf);
            jSONObject.put("netmask", valueOf3);
            jSONObject2.put("address", ipFromInt(dhcpInfo.ipAddress));
            jSONObject2.put("gateway", ipFromInt(dhcpInfo.gateway));
            jSONObject2.put("netmask", ipFromInt(dhcpInfo.netmask));
            jSONObject.put("ipInfoConverted", jSONObject2);
        } catch (JSONException e3) {
            e3.toString();
        }
        return jSONObject;
    }

    // DhcpInfo stores addresses with the first octet in the lowest byte
    public static String ipFromInt(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    /**
     * Field-by-field copy via Object.clone; collection fields are not duplicated.
     */
    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return this;
        }
    }

    /**
     * Each present item is followed by a blank line. Port and channel count appear only when the
     * channel list is non-empty.
     */
    public String buildDetailText() {
        app.core2.CameraDevice findMatchingDevice = findMatchingDevice(this, "-CA");
        String findSerial = findSerial();
        String str = "";
        if (findSerial != null && !findSerial.isEmpty()) {
            str = str + "Serial: " + findSerial + "\n\n";
        }
        String str2 = this.macAddress;
        if (str2 != null && !str2.isEmpty()) {
            str = str + "MAC: " + this.macAddress + "\n\n";
        }
        String str3 = this.ipv4Address;
        if (str3 != null && !str3.isEmpty()) {
            str = str + getIpv4Label();
        }
        String str4 = this.ipv6Address;
        if (str4 != null && !str4.isEmpty()) {
            str = str + "IPv6: " + this.ipv6Address + "\n\n";
        }
        if (getChannelList() != null && getChannelList().size() > 0) {
            if (this.httpPort > -1) {
                str = str + "Port: " + this.httpPort + "\n\n";
            }
            str = str + "Channels: " + getChannelList().size() + "\n\n";
        }
        // A multi-channel device with cloud channels shows the cloud ID of the first channel that
        // has a CA record; any other device uses its own "-CA" account entry.
        if (PelvilorUtils.hasMultipleItems(this) && hasCloudChannel()) {
            Iterator it = getChannelList().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                app.core2.CameraDevice findCaRecord = ((DeviceMatcher) it.next()).findCaRecord();
                if (findCaRecord != null) {
                    str = str + "Cloud ID: " + findCaRecord.name + "\n\n";
                    break;
                }
            }
        } else if (findMatchingDevice != null && findMatchingDevice.name != null) {
            str = str + "Cloud ID: " + findMatchingDevice.name + "\n\n";
        }
        if (this.sameIpv4) {
            str = str + "\u26a0\ufe0f " + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.camera_same_ipv4_address);
        }
        // An empty result becomes the translated "none" text, so the caller never gets an empty
        // string.
        return str.isEmpty() ? PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.none) : str;
    }

    /**
     * The CA record's deviceKey is added on a second line only when the status is exactly the
     * "installed" string and a "-CA" record exists.
     */
    public final String getInstallStatus() {
        String str = this.statusText;
        app.core2.CameraDevice findMatchingDevice = findMatchingDevice(this, "-CA");
        if (str.equals(PelvilorApplication.appContext.getString(R.string.installed)) && findMatchingDevice != null) {
            return (str + "\n") + findMatchingDevice.deviceKey;
        }
        return str;
    }

    public final String getIpv4Label() {
        if (this.sameIpv4) {
            return String.format("IPv4: %s %s\n\n", this.ipv4Address, "\u26a0\ufe0f");
        }
        return String.format("IPv4: %s\n\n", this.ipv4Address);
    }

    public String getManufacturer2() {
        return this.manufacturer;
    }

    /**
     * Counts DeviceMatcher entries whose active flag is set, as last computed by applyShadow.
     */
    public final int getActiveChannelCount() {
        Iterator iterator = getChannelList().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            if (((DeviceMatcher) iterator.next()).active) {
                count++;
            }
        }
        return count;
    }

    /**
     * Priority: IPv4 with an optional serial line above it, then serial alone, then MAC, then
     * IPv6, otherwise an empty span.
     */
    public SpannableString buildSerialText() {
        String findSerial = findSerial();
        String str = this.ipv4Address;
        if (str != null && !str.isEmpty()) {
            String str2 = "";
            if (findSerial != null && !findSerial.isEmpty()) {
                str2 = (PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.serial_no) + " " + findSerial) + "\n\n";
            }
            String str3 = str2 + this.ipv4Address;
            if (this.sameIpv4) {
                str3 = String.format("%s %s", str3, "\u26a0\ufe0f");
            }
            return new SpannableString(str3);
        } else if (findSerial != null && !findSerial.isEmpty()) {
            String translatedString = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.serial_no);
            return new SpannableString(translatedString + " " + findSerial);
        } else {
            String str4 = this.macAddress;
            if (str4 == null || str4.isEmpty()) {
                String str5 = this.ipv6Address;
                if (str5 == null || str5.isEmpty()) {
                    return new SpannableString("");
                }
                return new SpannableString(this.ipv6Address);
            }
            return new SpannableString(this.macAddress);
        }
    }

    /**
     * True as soon as one channel's matcher finds a CA record.
     */
    public final boolean hasCloudChannel() {
        Iterator iterator = getChannelList().iterator();
        while (iterator.hasNext()) {
            if (((DeviceMatcher) iterator.next()).findCaRecord() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a "-CA" account record exists and has a non-empty name.
     */
    public final boolean hasCloudId() {
        app.core2.CameraDevice caRecord = findMatchingDevice(this, "-CA");
        if (caRecord != null) {
            String str = caRecord.name;
            if (str != null && str.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multi-channel devices match when any channel matcher accepts adapter. Otherwise the "-CA"
     * record's name must be non-empty and equal the adapter's name, compared case-sensitively.
     */
    public boolean isSameCloudDevice(CameraDevice adapter) {
        if (PelvilorUtils.hasMultipleItems(this)) {
            Iterator iterator = getChannelList().iterator();
            while (iterator.hasNext()) {
                if (((DeviceMatcher) iterator.next()).matchesDevice(adapter)) {
                    return true;
                }
            }
            return false;
        }
        app.core2.CameraDevice caRecord = findMatchingDevice(this, "-CA");
        if (caRecord != null) {
            String str = caRecord.name;
            if (str != null && str.length() > 0) {
                String str2 = adapter.name;
                if (str2 != null && str2.length() > 0 && caRecord.name.contentEquals(adapter.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDefaultHikvision() {
        return "hikvision".equals(this.manufacturer) && "192.168.1.64".equals(this.ipv4Address);
    }

    /**
     * Ignores "/" and "-" and case, so "AB/12-3" and "ab123" match.
     */
    public boolean matchesName(app.core2.CameraDevice cameraDevice, String str) {
        String replace = cameraDevice.regionCode.replace("/", "");
        String replace2 = str.replace("/", "");
        if (replace.replace("-", "").equalsIgnoreCase(replace2.replace("-", ""))) {
            return true;
        }
        return false;
    }

    /**
     * Hikvision IPC runs the activation-address check through SwitchTask. Axis IPC asks the root
     * password endpoint on the first entry of addressList and does nothing when the list is empty.
     * Other IPC vendors return without a request.
     */
    public void probeDevice(BaseActivity baseActivity, LoginResultListener loginResultListener) {
        if ("IPC".equals(this.deviceType)) {
            if ("HIKVISION".equalsIgnoreCase(this.manufacturer)) {
                CameraSetupTask cameraSetupTask = new CameraSetupTask(baseActivity, this, new DeviceCallbackAdapter(), loginResultListener);
                cameraSetupTask.checkActivationAddress(new SwitchTask(7, cameraSetupTask));
                return;
            } else if ("AXIS".equalsIgnoreCase(this.manufacturer)) {
                AxisAuthenticator axisAuthenticator = new AxisAuthenticator(baseActivity, this, loginResultListener);
                DownloadSuccessCallback downloadSuccessCallback = new DownloadSuccessCallback(9, axisAuthenticator);
                ArrayList arrayList = this.addressList;
                if (arrayList != null && arrayList.size() > 0) {
                    InetAddress inetAddress = (InetAddress) this.addressList.get(0);
                    this.routerAddress = inetAddress;
                    axisAuthenticator.newRequest().sendRequest("GET", "/axis-cgi/rootpwdsetvalue.cgi", null, null, new RootPasswordCallback(axisAuthenticator, downloadSuccessCallback, inetAddress));
                    return;
                }
                return;
            } else {
                return;
            }
        }
        // Non-IPC devices get a plain HTTP/1.0 client with a timeout of 2000, and device info is
        // requested from the ISAPI path with NetworkInfoCallback reporting to the listener.
        HttpClient httpClient = new HttpClient(this);
        httpClient.timeout = 2000;
        httpClient.httpVersion = "HTTP/1.0";
        HikvisionInstaller hikvisionInstaller = new HikvisionInstaller(httpClient, this);
        hikvisionInstaller.client.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null, new NetworkInfoCallback(hikvisionInstaller, loginResultListener));
    }

    public interface JsonCallback {
        void onResult(JSONObject jSONObject);
    }

    public interface InfoCallback {
        void onInfo(HttpUtil.Response response);
    }

    /**
     * Both listener methods ignore what they receive; probeDevice passes this to CameraSetupTask
     * alongside the login listener.
     */
    public static final class DeviceCallbackAdapter implements ProbeSession.ProbeListener {
        @Override
        public final void onDeviceFound(CameraDevice cameraDevice) {
        }

        @Override
        public final void onMessage(JSONObject jSONObject) {
        }
    }

}
