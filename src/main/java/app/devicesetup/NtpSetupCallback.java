/*
 * A setup-chain step that, after an OK reply, moves progress to step 26 and replaces the device's
 * NTP server list with one pool.ntp.org entry. It then continues with CapabilityCheckCallback. A
 * failed reply goes to handleError.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.pelvilor.util.PelvilorUtils;

public final class NtpSetupCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public NtpSetupCallback(CameraSetupTask c) {
        this.device = c;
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
            // CapabilityCheckCallback checks the reply to this PUT and then starts the capability
            // query at step 27.
            owner.httpClient.sendRequest("PUT", "/ISAPI/System/time/ntpServers", headers, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NTPServerList><NTPServer><id>1</id><addressingFormatType>hostname</addressingFormatType><hostName>pool.ntp.org</hostName><portNo>123</portNo><synchronizeInterval>1440</synchronizeInterval></NTPServer></NTPServerList>", new CapabilityCheckCallback(owner));

        } else {
            owner.handleError(response, false);
        }
    }
}
