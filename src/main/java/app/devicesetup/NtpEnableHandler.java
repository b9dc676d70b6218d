/*
 * After an OK reply, reports progress 25 and sends a PUT. The PUT switches the device's time mode
 * to NTP, with the zone from TimeUtils.getPosixTimeZone, and NtpSetupCallback handles its reply.
 * Any other reply goes to handleError with false.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import app.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;

public final class NtpEnableHandler implements ResponseHandler {
    public final CameraSetupTask owner;

    public NtpEnableHandler(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (CameraSetupTask.isOkResponse(owner, response)) {
            owner.setProgress(25, getTranslatedString(owner.context, R.string.enabling_ntp));

            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<Time><timeMode>NTP</timeMode>" +
                    "<timeZone>" + TimeUtils.getPosixTimeZone() + "</timeZone>" +
                    "</Time>";

            HashMap<String, String> headers = new HashMap<>();
            // The header counts characters, which equals the body's UTF-8 byte length only while
            // the whole body, time zone included, is ASCII.
            headers.put("Content-Length", Integer.toString(xml.length()));
            headers.put("Content-Type", "application/xml");
            owner.httpClient.sendRequest("PUT", "/ISAPI/System/time", headers, xml, new NtpSetupCallback(owner));
        } else {
            owner.handleError(response, false);
        }
    }
}
