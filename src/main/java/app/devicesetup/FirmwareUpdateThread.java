/*
 * Runs a firmware update on its own thread. The image is downloaded into the app's files directory
 * and uploaded to the device in one PUT, and the device's reply picks the next installer step. The
 * local copy is deleted as soon as any reply arrives. An ok sub-status goes on to
 * checkCapabilities and rebootRequired to restartRecorder. Every other outcome hands a description
 * to requestSetup: a null download, a failed reply, an unknown sub-status or an unparseable body.
 */
package app.devicesetup;

import app.core2.HttpUtil;
import com.pelvilor.manythingviewer.R;

import files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

public final class FirmwareUpdateThread extends Thread {
    public final HikvisionInstaller owner;

    public FirmwareUpdateThread(HikvisionInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        File firmwareFile = new File(appContext.getFilesDir(), owner.firmwareFileName);
        // The file comes from the source held in owner.camera.name2; a null result is treated as a
        // failed download.
        final File firmware = HttpUtil.download(owner.camera.name2, firmwareFile.getPath());
        if (firmware != null) {
            owner.setStatus(getTranslatedString(appContext, R.string.installing_firmware));
            owner.setProgress(0.35F);

            HashMap<String, String> headers = new HashMap<>();
            // Content-Length is the file size in bytes, read after the download has returned.
            headers.put("Content-Length", String.valueOf(firmware.length()));
            headers.put("Content-Type", "application/octet-stream");
            ResponseHandler callback = new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    try {
                        FileUtils.delete(firmware);
                    } catch (IOException e) {
                        // a leftover file does not stop the update
                    }

                    if (HikvisionInstaller.isOkResponse(response)) {
                        HttpClient.HttpResponse result = HttpClient.parseResponse(response);

                        try {
                            JSONObject json = XML.toJSONObject(result.body);
                            // A body without a ResponseStatus element throws and is reported
                            // through requestSetup with the exception text.
                            json = json.getJSONObject("ResponseStatus");
                            String subStatusCode = json.optString("subStatusCode");
                            if (subStatusCode != null) {
                                if ("ok".equals(subStatusCode)) {
                                    HikvisionInstaller.checkCapabilities(owner);
                                } else if ("rebootRequired".equals(subStatusCode)) {
                                    owner.restartRecorder();
                                } else {
                                    // Any other sub-status, including the empty string optString
                                    // gives when the element is absent, sends the raw reply to
                                    // requestSetup.
                                    owner.requestSetup(response);
                                }
                            }
                        } catch (JSONException e) {
                            owner.requestSetup(e.toString());
                        }

                    } else {
                        owner.requestSetup(response);
                    }
                }
            };

            owner.client.putFile("/ISAPI/System/updateFirmware", headers, firmware, callback);
        } else {
            owner.requestSetup("Firmware was null");
        }
    }
}
