/*
 * Runs on a background thread: it PUTs a JSON payload to the account's adapter endpoint and
 * applies the server's "result" array to the installer. The request uses the app token, and the
 * URL is built from the account and the installer device's name. If the installer's listener is an
 * InstallerClientHost, a non-empty device list drives a fixed sequence: record results, disable
 * pending channels, install channels while filling a set, wait for cameras, refresh the account,
 * pass the set to ShadowUtils.disableMissingDevices, then finish. In any other case, each result
 * entry is matched to a channel and becomes a connection entry for configureAdapter.
 */
package app.adapter;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.camera3.CameraDevice;

import app.core2.AccountManager;
import app.core2.HttpUtil;

import app.iot.ShadowUtils;

import app.analytics.Analytics2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the selected channels with the adapter on the server.
 */
public final class AdapterRegistrationTask extends Thread {
    /**
     * Installer whose device name builds the URL and whose listener chooses the processing path.
     * Its logger records analytics.
     */
    public final AdapterInstaller manager;
    /**
     * Channels handed to disableChannels before installing; they are used only in the client-host
     * path.
     */
    public final List pendingDevices;
    public final JSONObject payload;
    /**
     * Channels that result entries are matched against; both paths use them.
     */
    public final List devices;

    public AdapterRegistrationTask(AdapterInstaller adapterInstaller, ArrayList devices, ArrayList pendingDevices, JSONObject payload) {
        this.manager = adapterInstaller;
        this.payload = payload;
        this.devices = devices;
        this.pendingDevices = pendingDevices;
    }

    @Override
    public final void run() {
        JSONObject jSONObject;
        int i = 0;
        AccountManager accountManager = AccountManager.instance;
        AdapterInstaller adapterInstaller = this.manager;
        // With authenticator URL A, uid U and device name D, the URL is A/users/U/adaptr/D.
        String format = String.format("%s/users/%s/adaptr/%s", accountManager.authenticatorUrl, accountManager.uid, adapterInstaller.device.name);
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "AppToken " + accountManager.authToken);
        JSONObject jSONObject2 = this.payload;
        // The header value is the character count of the serialized payload, taken from the same
        // toString result that is sent as the body.
        hashMap.put("Content-Length", Integer.toString(jSONObject2.toString().length()));
        try {
            String jSONObject3 = jSONObject2.toString();
            hashMap.put("Content-Type", "application/json");
            // A JSONException while parsing the body leaves jSONObject null, so the last else
            // branch reports failure with "Request: NULL".
            jSONObject = new JSONObject(HttpUtil.execute(format, "PUT", jSONObject3, hashMap, null).body);
        } catch (JSONException e) {
            e.toString();
            jSONObject = null;
        }
        Analytics2 analytics2 = adapterInstaller.logger;
        // A parsed response with no "result" key also counts as failure, and its full text is
        // logged.
        if (jSONObject != null && jSONObject.has("result")) {
            List list = this.devices;
            // The client-host path always returns at the end of its block, so the per-entry loop
            // below runs only for other listener types.
            if (adapterInstaller.listener instanceof AdapterInstaller.InstallerClientHost) {
                List list2 = this.pendingDevices;
                try {
                    // An empty device list skips the whole sequence and returns without reporting
                    // success or failure.
                    if (list.size() != 0) {
                        JSONArray jSONArray = jSONObject.getJSONArray("result");
                        adapterInstaller.onDevicesResult(list, jSONObject);
                        // installChannels fills this set, and disableMissingDevices reads it
                        // afterwards, so that order must hold.
                        HashSet hashSet = new HashSet();
                        adapterInstaller.disableChannels(list2);
                        adapterInstaller.installChannels(list, jSONArray, hashSet);
                        adapterInstaller.waitForCameras(list);
                        // The account is refreshed only after waitForCameras returns, so the
                        // refreshed lists can include the newly installed channels.
                        AccountManager accountManager2 = AccountManager.instance;
                        accountManager2.login();
                        accountManager2.refreshVisibleCameras();
                        accountManager2.refreshCameraInfo();
                        accountManager2.refreshStatus();
                        ShadowUtils.disableMissingDevices(((AdapterInstaller.InstallerClientHost) adapterInstaller.listener).getClient(), analytics2, hashSet);
                        adapterInstaller.finishInstall(list);
                        analytics2.logEvent("register_adapter_success");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    adapterInstaller.reportFailure();
                    analytics2.logEvent("register_adapter_failed");
                }
                return;
            }
            try {
                JSONArray jSONArray2 = jSONObject.getJSONArray("result");
                JSONArray jSONArray3 = new JSONArray();
                // For example, a result of two entries with channels 1 and 2 gives two connection
                // entries in jSONArray3, each added by the matching channel.
                while (i < jSONArray2.length()) {
                    JSONObject jSONObject4 = jSONArray2.getJSONObject(i);
                    String optString = jSONObject4.optString("serial");
                    CameraDevice findChannel = AdapterInstaller.findChannel(jSONObject4.optInt("channel"), optString, list);
                    // An entry with no matching channel reports failure and logs an event, but the
                    // loop goes on to the next entry.
                    if (findChannel == null) {
                        adapterInstaller.reportFailure();
                        analytics2.logEvent("register_adapter_failed");
                    } else {
                        // An empty apikey or a negative channel number returns at once. No
                        // analytics event is logged and configureAdapter is not called.
                        if (jSONObject4.optString("apikey").isEmpty() || findChannel.channelNumber < 0) {
                            adapterInstaller.reportFailure();
                            return;
                        }
                        findChannel.addConnectionEntry(jSONArray3, jSONObject4);
                    }
                    i++;
                }
                // This is reached once every entry has been checked. configureAdapter gets all
                // collected connection entries together.
                analytics2.logEvent("register_adapter_success");
                adapterInstaller.configureAdapter(jSONArray3);
            } catch (JSONException e3) {
                e3.toString();
                adapterInstaller.reportFailure();
                analytics2.logEvent("register_adapter_failed");
            } catch (MalformedURLException e4) {
                e4.toString();
                adapterInstaller.reportFailure();
                analytics2.logEvent("register_adapter_failed");
            }
        } else {
            adapterInstaller.reportFailure();
            // logError records the response text if a response was parsed, or a fixed marker if it
            // wasn't.
            analytics2.logError("register_adapter_failed", jSONObject != null ? jSONObject.toString() : "Request: NULL");
        }
    }
}
