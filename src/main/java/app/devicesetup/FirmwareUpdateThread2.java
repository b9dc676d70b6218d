package app.devicesetup;

import app.core2.HttpUtil;
import com.pelvilor.manythingviewer.R;

import files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

/**
 * Firmware update of a single camera during setup: downloads the firmware named by the support
 * check, uploads it, and goes on with the app install (rebooting first when the camera asks for
 * it). Clears {@link CameraSetupTask#verbose}, which serialises firmware updates, when done.
 */
public final class FirmwareUpdateThread2 extends Thread {
    public final CameraSetupTask owner;

    public FirmwareUpdateThread2(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setProgress(33, getTranslatedString(owner.context, R.string.downloading_firmware));
        File firmwareFile = new File(appContext.getFilesDir(), owner.firmwareFileName);
        final File firmware = HttpUtil.download(owner.device.name2, firmwareFile.getPath());
        if (firmware == null) {
            CameraSetupTask.verbose = false;
            owner.handleError("Firmware was null", false);
            return;
        }
        owner.setProgress(35, getTranslatedString(owner.context, R.string.installing_firmware));

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", String.valueOf(firmware.length()));
        headers.put("Content-Type", "application/octet-stream");
        owner.httpClient.putFile("/ISAPI/System/updateFirmware", headers, firmware, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                CameraSetupTask.verbose = false;
                try {
                    FileUtils.delete(firmware);
                } catch (IOException e) {
                    // a leftover file does not stop the setup
                }

                if (!CameraSetupTask.isOkResponse(owner, response)) {
                    owner.handleError(response, false);
                    return;
                }
                try {
                    JSONObject status = XML.toJSONObject(HttpClient.parseResponse(response).body)
                            .getJSONObject("ResponseStatus");
                    if ("rebootRequired".equals(status.optString("subStatusCode"))) {
                        owner.device.rebootRequired = true;
                    }
                    CameraSetupTask.restartOrDownloadApp(owner);
                } catch (JSONException e) {
                    owner.handleError(e.toString(), false);
                }
            }
        });
    }
}
