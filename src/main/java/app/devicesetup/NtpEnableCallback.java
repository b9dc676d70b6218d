/*
 * On an OK reply it sets progress to step 26 and PUTs a single NTP server entry, pool.ntp.org on
 * port 123, with ResultNotifyCallback and the same SyncCallback handling the reply. A failed reply
 * reports onConfigFailed to that listener instead of going to handleError.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.pelvilor.util.PelvilorUtils;
import app.evvinor.fragments.DeviceConfigCallback;
import app.login.SyncCallback;

public final class NtpEnableCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final SyncCallback callback;

    public NtpEnableCallback(CameraSetupTask d, SyncCallback c) {
        this.device = d;
        this.callback = c;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.setProgress(26, PelvilorUtils.getTranslatedString(owner.context, R.string.enabling_ntp));

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", Integer.toString(255));
            headers.put("Content-Type", "application/xml");
            // The body is the same XML that NtpSetupCallback sends, and only the next handler
            // differs. This path therefore ends at the listener rather than going on to the
            // capability check.
            owner.httpClient.sendRequest("PUT", "/ISAPI/System/time/ntpServers", headers, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NTPServerList><NTPServer><id>1</id><addressingFormatType>hostname</addressingFormatType><hostName>pool.ntp.org</hostName><portNo>123</portNo><synchronizeInterval>1440</synchronizeInterval></NTPServer></NTPServerList>", new ResultNotifyCallback(owner, this.callback));

        } else {
            // Assumes the listener is a DeviceConfigCallback. Any other SyncCallback throws
            // ClassCastException here.
            DeviceConfigCallback configCallback = (DeviceConfigCallback) this.callback;
            configCallback.onConfigFailed();
        }
    }
}
