/*
 * Sends a GET request for the configuration of the device loaded in the day-scheduling activity,
 * authorised with the account's token. The device id is split into a provider and a uid, which
 * become path segments under the authenticator URL. An id with no dot sends nothing.
 */
package app.scheduling;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;

import java.util.HashMap;

import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.core2.SettingsSync;

public final class CameraConfigFetcher implements Runnable {

    public final DaySchedulingActivity activity;

    public CameraConfigFetcher(DaySchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        final SettingsSync settings = activity.scheduleLoader;
        final String auth = AccountManager.instance.authToken;
        final String authenticator = AccountManager.instance.authenticatorUrl;

        String provider = null;
        String uid = null;
        final String deviceId = settings.device.deviceId;

        // Device ids have the form "<provider>.<uid>"
        if (deviceId != null && deviceId.contains(".")) {
            // For an id "cam.123.x", split gives provider "cam" and uid "123"; any segments after
            // the second are dropped.
            provider = deviceId.split("\\.")[0];
            uid = deviceId.split("\\.")[1];
        }

        // uid stays null when the id has no dot, so this return skips the request for such ids.
        if (deviceId == null || uid == null) return;

        final String uri = String.format("%s/camera/%s/%s/config", authenticator, provider, uid);

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + auth);

        HttpUtil.execute(uri, "GET", null, headers, null);
    }
}
