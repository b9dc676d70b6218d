/*
 * Holds what is learned about one ONVIF device: the service addresses that answered, media
 * profiles, network interfaces and credentials. probeDevice first asks for missing credentials
 * through showLoginDialog. It then runs a fixed chain of SOAP requests against this camera on a
 * background thread and reports the outcome to a LoginResultListener. Afterwards getActiveChannels
 * splits the camera into one clone per active profile. buildCredentialsJson, addConnectionEntry
 * and patchManufacturer turn the data into cloud JSON, and buildSerialText turns it into the list
 * text.
 */
package app.onvif;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import app.evvinor.fragments.DeviceConfigCallback;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.iot.IotShadowClient;
import app.live.MetadataQueue;
import app.ui.handlers.BaseActivity;
import app.core2.InfoDialogFragment;
import app.core2.InfoDialogFragment.DialogListener;
import app.login.LoginResultListener;
import app.login.ImmediateCallback;
import app.connection.ConnectionContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;
import app.util.TimeUtils;
import app.codec.StringCodec;
import app.errors.DecodeException;

public final class OnvifCamera extends CameraDevice {

    /**
     * createdAt is taken when the Counters object is built, which happens together with its
     * camera, because Counters is an inner class tied to one camera.
     */
    public final Counters counters = new Counters();

    public final class Counters {

        public int hour;
        public int day;
        public int minute;
        public int year;
        public int month;
        public int second;

        public long createdAt = System.currentTimeMillis();
    }

    /**
     * This is the same map instance as the inherited channelMap, so profiles put there are exactly
     * what getChannelMap, getChannelList and getActiveChannels read.
     */
    public final HashMap profilesById = channelMap;
    public final HashMap sourcesById = new HashMap<>();
    /**
     * Interfaces are keyed by string and read back as NetworkInterface2. isUnsupported checks
     * dhcpMode, and addConnectionEntry builds IPv6 hosts from hwAddress.
     */
    public final HashMap channels = new HashMap<>();
    // service address for each namespace, from GetServices
    public final HashMap pendingProfiles = new HashMap<>();

    public MetadataQueue metadataQueue;

    public String videoSourceToken   = "";
    /**
     * DeviceFactory clears this while it sends a date-and-time request during discovery and sets
     * it again afterwards.
     */
    public boolean probing           = true;

    /**
     * Set when DeviceFactory keeps a remembered address as hostAddress. addConnectionEntry then
     * sends hosts without brackets and rebuilds the service address from interface hardware
     * addresses.
     */
    public boolean useHostAddress   = false;
    /**
     * When set, channel numbers are the profile ids themselves, isUnsupported reports flagged, and
     * buildSerialText uses the inherited text.
     */
    public boolean profileKeyed     = false;

    public boolean flagged = false;

    public final void enableProfileKeys() {
        profileKeyed = true;
    }
    /**
     * When false, showLoginDialog returns without showing anything, and a failed probe shows no
     * error dialog.
     */
    public boolean promptLogin = true;

    /**
     * Starts at the largest int, so the missing-profiles warning in buildSerialText appears only
     * after something sets it to zero or below.
     */
    public int profileCount = Integer.MAX_VALUE;

    // device service addresses that answered the probe
    public final ArrayList addresses = new ArrayList<>();

    /**
     * Prefixes the manufacturer unless the name already contains it, ignoring case. With
     * manufacturer Foo, "Cam 1" becomes "Foo Cam 1" while "foo cam" is kept. Both strings must be
     * non-null.
     */
    public final String withDefaultName(String name) {
        return name.toLowerCase().contains(
                manufacturer.toLowerCase()) ? name : manufacturer + " " + name;
    }

    @Override
    public final HashMap getChannelMap() {
        return profilesById;
    }
    @Override
    public final ArrayList getChannelList() {
        // Returns every profile, active or not, in the map's iteration order. The cast fails if a
        // value is not a DeviceMatcher.
        ArrayList arrayList = new ArrayList();
        Iterator it = this.profilesById.keySet().iterator();
        while (it.hasNext()) {
            arrayList.add((DeviceMatcher) this.profilesById.get((String) it.next()));
        }
        return arrayList;
    }
    @Override
    public final ArrayList getActiveChannels() {
        ArrayList arrayList = new ArrayList();
        // Sequential numbering starts at 1 and advances only for active profiles. With profiles A
        // inactive and B and C active, the two clones get channels 1 and 2.
        int nextChannel     = 1;
        Iterator it = profilesById.keySet().iterator();
        while (it.hasNext()) {
            String profileId = (String) it.next();
            if (((DeviceMatcher) this.profilesById.get(profileId)).active) {
                // Each active profile becomes a separate camera whose videoSourceToken is the
                // profile id, which addConnectionEntry later sends as onvif_VideoSourceToken.
                OnvifCamera newDevice = (OnvifCamera) clone();
                newDevice.hostAddress = hostAddress;
                newDevice.username = username;
                newDevice.password = password;
                newDevice.httpPort = httpPort;
                newDevice.rtspPort = rtspPort;
                newDevice.serialNumber = serialNumber;
                newDevice.deviceType = deviceType;
                newDevice.manufacturer = manufacturer;
                newDevice.location = location;
                newDevice.model2 = model2;
                newDevice.channelNumber = channelNumber;
                newDevice.videoSourceToken = profileId;
                int number;
                if (profileKeyed) {
                    // Profile ids must be numeric here; otherwise parseInt throws
                    // NumberFormatException and no list is returned.
                    number = Integer.parseInt(profileId);
                } else {
                    number = nextChannel;
                    nextChannel += 1;
                }
                newDevice.channelNumber = number;
                arrayList.add(newDevice);
            }
        }
        return arrayList;
    }

    @Override
    public final boolean isUnsupported() {
        if (profileKeyed) {
            return flagged;
        }
        // Only the first interface in the HashMap's iteration order is checked. With no interfaces
        // the method returns false.
        NetworkInterface2 channelInfo = null;
        Iterator it = this.channels.keySet().iterator();
        if (it.hasNext()) {
            String profileId = (String) it.next();
            channelInfo      = (NetworkInterface2) this.channels.get(profileId);
        }
        if (channelInfo != null) {
            return "true".equalsIgnoreCase(channelInfo.dhcpMode);
        }
        return false;
    }
    @Override
    public final void install(final CAInstallationActivity activity, final DeviceConfigCallback callback) {
        // The callback is told at once that configuration succeeded, with no request sent to the
        // device.
        callback.onConfigured();
    }
    @Override
    public final String getDisplayName() {
        // Both names are decoded in place and written back. A failed decode leaves the current
        // value untouched.
        try {
            modelName = StringCodec.decode(modelName);
        } catch (DecodeException|UnsupportedEncodingException e) {}
        try {
            displayName = StringCodec.decode(displayName);
        } catch (DecodeException|UnsupportedEncodingException e2) {}
        // A null or empty displayName falls back to modelName, and either way withDefaultName adds
        // the manufacturer prefix.
        return displayName == null || displayName.isEmpty() ? withDefaultName(this.modelName) : withDefaultName(this.displayName);
    }
    @Override
    public final String getDefaultImage() {
        return "drawable://2131231181";
    }
    @Override
    public final JSONObject buildCredentialsJson(ConnectionContext context) {
        // The context must be an IotShadowClient, or the cast throws. Its link supplies the key
        // that encrypts the password.
        String encryptionKey = ((IotShadowClient) context).link.getSecretKey();

        // Only the password is encrypted; the username goes into the JSON as it is.
        String value = PelvilorUtils.encryptAes256Base64(
                        encryptionKey, password);
        JSONObject credentials = new JSONObject();
        try {
            JSONObject fields = new JSONObject();
            fields.put("username", username);
            fields.put("password", value);
            JSONObject actions = new JSONObject();
            actions.put("authenticate", true);
            credentials.put("credentials", fields);
            credentials.put("actions", actions);
            credentials.put("type", "onvif");
            credentials.put("timezonePosix", TimeUtils.getPosixTimeZone());
        } catch (JSONException oops) {
            // A JSON failure is only printed, so the fields put before it still go out in the
            // returned object.
            oops.printStackTrace();
        }
        // The wrapped object holds the credentials, actions with authenticate set to true, type
        // onvif and the POSIX time zone.
        return wrapInDevices(credentials);
    }
    @Override
    public final void addConnectionEntry(JSONArray jSONArray, JSONObject deviceInfo) throws MalformedURLException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channelNumber);
        jsonObject.put("user", username);
        jsonObject.put("pass", password);
        jsonObject.put("apihost", deviceInfo.optString("apihost"));
        jsonObject.put("apikey", deviceInfo.optString("apikey"));
        jsonObject.put("uid", deviceInfo.optString("uid"));
        jsonObject.put("deviceid", deviceInfo.optString("deviceid"));
        jsonObject.put("httpport", this.httpPort);
        jsonObject.put("rtspport", this.rtspPort);
        // With useHostAddress, extractHost strips IPv6 brackets; otherwise URL.getHost keeps them.
        // A malformed hostAddress makes the method throw before anything is added.
        jsonObject.put("host", this.useHostAddress ? extractHost(this.hostAddress) : new URL(this.hostAddress).getHost());
        jsonObject.put("type", "onvif");
        String hostAddress = "";

        if (this.useHostAddress) {
            // Each interface's hwAddress becomes a link-local IPv6 host that replaces the host of
            // hostAddress, keeping protocol, port and path (for example
            // :8080/onvif/device_service). The first URL that builds wins.
            Iterator it = this.channels.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    // With no interfaces, or none giving a valid URL, the original hostAddress is
                    // sent.
                    hostAddress = this.useHostAddress ? this.hostAddress : "";
                    break;
                }

                String ip6Host
                        = PelvilorUtils.toLinkLocalIpv6(
                                ((NetworkInterface2) this.channels.get((String) it.next())).hwAddress);

                try {
                    URL url = new URL(this.hostAddress);
                    hostAddress
                            = new URL(url.getProtocol(), ip6Host, url.getPort(), url.getFile()).toString();
                    break;
                } catch (MalformedURLException e) {
                    // A malformed URL moves on to the next interface instead of failing the whole
                    // entry.
                    e.toString();
                }
            }
        } else {
            hostAddress = this.hostAddress;
        }
        jsonObject.put("onvif_XAddress", hostAddress);
        jsonObject.put("onvif_VideoSourceToken", this.videoSourceToken);
        // The entry is appended only after every field is set, so any throw above leaves jSONArray
        // unchanged.
        jSONArray.put(jsonObject);
    }
    @Override
    public final boolean hasSameName(app.core2.CameraDevice cameraDevice, String str) {
        // A name that is null, empty or the text "null" counts as absent, and then no match is
        // possible.
        boolean hasSerial = (cameraDevice.name == null || cameraDevice.name.isEmpty() || cameraDevice.name.equalsIgnoreCase("null")) ? false : true;
        // Past this check the serial already equals str, so the result is true whenever the name
        // is present and the serial matches, ignoring case.
        if (!hasSerial || !cameraDevice.serialNumber.equalsIgnoreCase(str)) {
            return false;
        }
        if (this.shadowId.equalsIgnoreCase(cameraDevice.name) && cameraDevice.serialNumber.equalsIgnoreCase(str)) {
            return true;
        }
        return cameraDevice.serialNumber.equalsIgnoreCase(str);
    }
    @Override
    public final boolean matchesName(app.core2.CameraDevice cameraDevice, String str) {
        boolean hasSerial = (cameraDevice.name == null || cameraDevice.name.isEmpty() || cameraDevice.name.equalsIgnoreCase("null")) ? false : true;
        if (hasSerial) {
            // With a usable name, either the inherited rule or a case-insensitive match of
            // shadowId against the other device's name is enough.
            if (super.matchesName(cameraDevice, str)) {
                return true;
            }
            return this.shadowId.equalsIgnoreCase(cameraDevice.name);
        }
        return false;
    }
    @Override
    public final void patchManufacturer(JSONObject jsonObject) throws JSONException {
        jsonObject.put("device_type", "ipcamONVIF");
        // The cloud record identifies this device by its shadowId under onvif_uuid.
        jsonObject.put("onvif_uuid", this.shadowId);
    }
    @Override
    public final void resolveImage() {
        // After the inherited setup the camera is reset to a disabled IPC on channel 0. The steps
        // below re-enable it only when it has a display name.
        super.resolveImage();
        this.imageUri = "drawable://2131231181";
        this.deviceType = "IPC";
        this.enabled = false;
        this.upgraded = false;
        this.channelNumber = 0;
        // Only spaces are removed before the empty check. A name made of nothing but spaces leaves
        // the camera disabled, while a name containing tabs does not.
        if (this.displayName == null || this.displayName.replaceAll(" ", "").isEmpty()) {
            return;
        }
        this.enabled = true;
        this.upgraded = true;
        this.displayCa = true;
    }
    @Override
    public final boolean isHikvision() {
        return false;
    }
    @Override
    public final String getTypeKey() {
        return "onvif";
    }

    public static String extractHost(String arg)
            throws MalformedURLException {

        // The character class drops '[', ']' and '|'. A bracketed host such as [a::b] comes back
        // as a::b. Text that is not a URL throws MalformedURLException.
        return new URL(arg).getHost().replaceAll("[\\[|\\]]", "");
    }

    @Override
    public final SpannableString buildSerialText() {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Profile-keyed cameras show the inherited serial text, or shadowId when that text is
        // empty.
        if (profileKeyed) {
            SpannableString str = super.buildSerialText();
            return str.toString().isEmpty()
                    ? new SpannableString(shadowId) : str;
        }

        try {
            for (int i = 0; i < addresses.size(); ++i) {

                final String addr = (String) addresses.get(i);

                String host;
                // Hosts that pass hasValidHost come straight from the URL; others go through
                // extractHost, so brackets are dropped.
                if (PelvilorUtils.hasValidHost(addr)) {
                    host = new URL(addr).getHost();
                } else {
                    host = extractHost(addr);
                    // a later address without a valid host ends the list
                    if (i > 0) {
                        break;
                    }
                }
                // Every host line begins with a newline, so the text starts with one and holds one
                // host per line.
                builder.append("\n");

                SpannableString span = new SpannableString(host);

                // When isUnsupported is true, valid hosts are drawn in yellow with a warning sign
                // after them; other hosts are appended plainly.
                final boolean warn = isUnsupported(); // show warning icon

                if (warn && PelvilorUtils.hasValidHost(host)) {
                    span = new SpannableString(host);

                    span.setSpan(new ForegroundColorSpan(
                                    Color.parseColor("#eed202")),
                            0, host.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.append(span).append(" " + "\u26a0\ufe0f");
                }
                else {
                    builder.append(span);
                }
            }
        } catch (MalformedURLException e) {
            // A malformed address stops the loop, but the hosts already appended are kept.
            e.printStackTrace();
        }

        // The warning line uses the same yellow and always comes after the host lines.
        if (this.profileCount <= 0) {
            SpannableString span = new SpannableString("No profiles found");
            span.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#eed202")),
                    0, "No profiles found".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append("\n");
            builder.append(span);
            builder.append(" \u26a0\ufe0f");
        }

        // final concatenated span
        SpannableString span = SpannableString.valueOf(builder);
        return span;
    }

    @Override
    public final void resetUsername() {
        username = username;
    }

    public final void showLoginDialog(final BaseActivity b,
                                      final LoginResultListener a) {
        // With promptLogin false, this method gives the listener no callback at all.
        if (!promptLogin) {
            return;
        }
        // The title is the translated login_required text and the body is empty. The two edit
        // fields are looked up through contentView once the dialog is shown.
        final InfoDialogFragment dlg = InfoDialogFragment
                .newInstance(27, PelvilorUtils.getTranslatedString(b,
                                R.string.login_required), "");

        dlg.listener = new DialogListener() {

            @Override
            public void onShown() {
                final EditText userEditText,
                        passwordEditText;

                userEditText = dlg.contentView
                        .findViewById(R.id.userEditText);
                passwordEditText = dlg.contentView
                        .findViewById(R.id.passwordEditText);

                (userEditText).setText(username);
                (userEditText).setSelection(
                        userEditText.getText().length());

                (passwordEditText).setText(password);

                // The soft keyboard is forced open so the user can type at once; onClosed toggles
                // it again when the dialog ends.
                InputMethodManager inputMgr =
                        (InputMethodManager) b.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMgr != null) {
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

            @Override
            public void onClosed(int which) {

                final EditText userEditText,
                        passwordEditText;

                userEditText = dlg.contentView
                        .findViewById(R.id.userEditText);
                passwordEditText = dlg.contentView.
                        findViewById(R.id.passwordEditText);

                final String user = userEditText.getText().toString(),
                        pass          = passwordEditText.getText().toString();

                // 0 cancels and clears the probe flags, 1 stores the typed credentials and retries
                // probeDevice, and any other value only cancels.
                switch (which) {
                    case 0: {
                        // Clearing these also makes a ProbeThread that is still running take the
                        // failure branch instead of reporting success.
                        rebooting = false;
                        installPending = false;

                        if (a != null) {
                            a.onCancelled();
                        }
                        break;
                    }
                    case 1: {
                        username       = user;
                        password   = pass;

                        // probeDevice shows this dialog again if either field was left empty, so
                        // the prompt repeats until both are filled or the user cancels.
                        probeDevice(b, a);
                        break;
                    }
                    default: {
                        if (a != null) {
                            a.onCancelled();
                        }
                        break;
                    }
                }

                InputMethodManager inputMgr =
                        (InputMethodManager) b.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMgr != null) {
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        };

        dlg.show(b.getFragmentManager(), Long.toString(System.currentTimeMillis()));
    }

    @Override
    public final void probeDevice(final BaseActivity b, final LoginResultListener a) {

        // The analytics queue is taken from the activity on every call, even when credentials are
        // missing.
        metadataQueue = b.getAnalytics();

        // ask for the credentials when either is missing
        if ((username == null || username.isEmpty())
                || (password == null || password.isEmpty())) {
            this.showLoginDialog(b, a);
            return;
        }

        // The requests block on the network, so they run on their own thread, and the listener is
        // called on that thread.
        final class ProbeThread extends Thread {

            @Override
            public void run() {

                // Both flags are set at the start. If the login dialog is cancelled meanwhile,
                // they are cleared and the final check below fails.
                rebooting = true;
                installPending = true;

                if (a instanceof ImmediateCallback) {
                    ((ImmediateCallback) a).onProbeStarted();
                }

                // A non-zero result here or from GetDeviceInformation is treated as a login
                // failure and leads back to the login dialog.
                int login = OnvifRequest.getDateAndTime(OnvifCamera.this);

                if (login == 0) {
                    // Each request is a RequestContext that names the action, the body writer and
                    // the response handler, with this camera as target. Each one runs only if
                    // every earlier one returned 0.
                    RequestContext context1 = new RequestContext();
                    context1.device = OnvifCamera.this;
                    context1.action = "GetDeviceInformation";
                    context1.notifyCloud = true;
                    context1.prepareHandler = new SoapEnvelope.EmptyBodyWriterA();
                    context1.parseHandler = new OnvifResponseParser.DeviceInfoHandler();

                    login = OnvifRequest.execute(context1);
                }
                if (login == 0) {
                    RequestContext context2 = new RequestContext();
                    context2.device = OnvifCamera.this;
                    context2.action = "GetNetworkInterfaces";
                    context2.notifyCloud = true;
                    context2.prepareHandler = new SoapEnvelope.EmptyBodyWriterB();
                    context2.parseHandler = new OnvifResponseParser.NetworkInterfacesHandler();

                    login = OnvifRequest.execute(context2);

                    if (login == 0) {
                        RequestContext context3 = new RequestContext();
                        context3.device = OnvifCamera.this;
                        context3.action = "GetServices";
                        context3.notifyCloud = true;
                        context3.prepareHandler = new SoapEnvelope.IncludeCapabilityWriter();
                        context3.parseHandler = new OnvifResponseParser.ServicesHandler();

                        login = OnvifRequest.execute(context3);
                    }
                    if (login == 0) {
                        RequestContext context4 = new RequestContext();
                        context4.device = OnvifCamera.this;
                        context4.action = "GetProfiles";
                        context4.notifyCloud = true;
                        context4.prepareHandler = new SoapEnvelope.EmptyBodyWriterC();
                        context4.parseHandler = new OnvifResponseParser.ProfilesHandler();

                        login = OnvifRequest.execute(context4);
                    }
                    if (login == 0) {
                        RequestContext context5 = new RequestContext();
                        context5.device = OnvifCamera.this;
                        context5.action = "GetVideoSources";
                        context5.notifyCloud = true;
                        context5.prepareHandler = new SoapEnvelope.EmptyBodyWriterF();
                        context5.parseHandler = new OnvifResponseParser.VideoSourcesHandler();

                        login = OnvifRequest.execute(context5);
                    }
                    if (login == 0) {
                        RequestContext context6 = new RequestContext();
                        context6.device = OnvifCamera.this;
                        context6.action = "GetVideoSourceConfigurations";
                        context6.notifyCloud = true;
                        context6.prepareHandler = new SoapEnvelope.EmptyBodyWriterG();
                        context6.parseHandler = new OnvifResponseParser.ConfigurationsHandler();

                        login = OnvifRequest.execute(context6);
                    }
                    // Success needs all six requests to return 0 and neither flag to have been
                    // cleared. Then installFinished is set and the device details go to the
                    // listener.
                    if (installPending && rebooting
                            && login == 0) {
                        installFinished = true;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("manufacturer", manufacturer);
                            json.put("serial", serialNumber);
                            json.put("model", model2);
                            json.put("firmware_version", firmware);
                            json.put("device_type", deviceType);
                            json.put("http_port", httpPort);
                            json.put("rtsp_port", rtspPort);
                        } catch (JSONException e) {
                            e.toString();
                        }
                        // The listener gets true, true and the JSON of manufacturer, serial,
                        // model, firmware, device type and both ports.
                        a.onResult(true, true, json);
                    }
                    else {
                        // A later failure clears installPending. If prompting is allowed, it also
                        // shows an error naming model2 and the host of the first answering
                        // address.
                        installPending = false;
                        if (promptLogin) {
                            // The host is taken the same way as in buildSerialText. A malformed
                            // address leaves the full address text in the message.
                            String ip = (String) addresses.get(0);
                            try {
                                if (PelvilorUtils.hasValidHost(ip)) {
                                    ip = new URL(ip).getHost();
                                } else {
                                    ip = extractHost(ip);
                                }
                            }
                            catch (MalformedURLException e) {
                                e.toString();
                            }
                            InfoDialogFragment dlgvw = InfoDialogFragment
                                    .newInstance(0,
                                            PelvilorUtils.getTranslatedString(b, R.string.error),
                                            String.format(PelvilorUtils.getTranslatedString(b,
                                                                            R.string.failed_to_configure) + " %s %s",
                                                    model2, ip));
                            dlgvw.show(b.getFragmentManager(),
                                    Long.toString(System.currentTimeMillis()));
                        }
                        a.onResult(false, false, null);
                    }
                    rebooting = false;
                }
                else {
                    // The listener hears of the failure first, then the login dialog is offered
                    // again so the credentials can be corrected.
                    a.onResult(false, false, null);
                    showLoginDialog(b, a);
                }
            }
        }
        (new ProbeThread()).start();
    }
}
