/*
 * Runs on a background thread: it downloads compatibility.json from the configured video host,
 * stores the parsed object in the activity's compatibleDevices field, and saves its text under the
 * "compatible_devices" preference with a synchronous commit. A body that isn't valid JSON throws
 * before the assignment, so the field and the preference both keep their previous values.
 */
package app.adapter;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;

import app.core2.AccountManager;
import app.core2.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of compatible devices and caches it in the preferences.
 */
public final class CompatibilityFetcher extends Thread {
    public final CAInstallationActivity activity;

    public CompatibilityFetcher(CAInstallationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CAInstallationActivity caInstallationActivity = this.activity;
        try {
            caInstallationActivity.compatibleDevices = new JSONObject(HttpUtil.execute(config.AppConfig.videoHost + "/!assets/config/compatibility.json", "GET", "", null, null).body);
            AccountManager.instance.prefs.edit().putString("compatible_devices", caInstallationActivity.compatibleDevices.toString()).commit();
        } catch (JSONException e) {
            e.toString();
        }
    }
}
