package app.devicesetup;

import app.util.TimeUtils;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Sets the camera's clock in manual time mode to the phone's local time and
 * time zone, then continues with {@link NtpEnableHandler}.
 */
public final class TimeSyncCallback implements ResponseHandler {

    public final CameraSetupTask controller;

    public TimeSyncCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String responseString) {
        if (CameraSetupTask.isOkResponse(controller, responseString)) {
            HashMap<String, String> headers = new HashMap<>();
            String body;

            controller.setProgress(22, PelvilorUtils.getTranslatedString(controller.context, R.string.setting_time));

            Calendar calendar = Calendar.getInstance();
            // Formats the phone's local time with no zone offset; the zone goes in its own
            // element.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<Time>" +
                    "<timeMode>manual</timeMode>" +
                    "<localTime>" + simpleDateFormat.format(calendar.getTime()) + "</localTime>" +
                    "<timeZone>" + TimeUtils.getPosixTimeZone() + "</timeZone>" +
                    "</Time>";

            // Computed from the finished body, so any change to the body has to happen before this
            // line.
            headers.put("Content-Length", Integer.toString(body.length()));
            headers.put("Content-Type", "application/xml");

            // NtpEnableHandler receives the camera's reply to this PUT.
            controller.httpClient.sendRequest("PUT", "/ISAPI/System/time", headers, body, new NtpEnableHandler(controller));
        } else {
            controller.handleError(responseString, false);
        }
    }
}
