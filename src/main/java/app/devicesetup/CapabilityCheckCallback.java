/*
 * Handles the reply to the NTP server PUT that NtpSetupCallback sends. On an OK reply it moves
 * progress to step 27 and requests the device capabilities, with CapabilityParseCallback as the
 * next handler. Any other reply goes to the owner's error handler and the chain stops.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.pelvilor.util.PelvilorUtils;

public final class CapabilityCheckCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public CapabilityCheckCallback(CameraSetupTask d) {
        this.device = d;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.setProgress(27, PelvilorUtils.getTranslatedString(owner.context, R.string.checking_capabilities));
            owner.httpClient.sendRequest("GET", "/ISAPI/System/capabilities", (HashMap) null, (String) null, new CapabilityParseCallback(owner));
        } else {
            owner.handleError(response, false);
        }

    }
}
