/*
 * Handles the device's reply to an uploaded file: the local file is deleted whatever the reply
 * says. An OK reply then leads to a pause, progress 70 and a request for the app list, answered in
 * RescueAppStatusCallback. Any other reply goes to the owner's handleError with false.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import files.FileUtils;

import java.io.File;
import java.io.IOException;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;

public final class AppInstallWaitHandler implements ResponseHandler {
    public final CameraSetupTask owner;
    public final File firmwareFile;

    public AppInstallWaitHandler(CameraSetupTask owner, File firmwareFile) {
        this.owner = owner;
        this.firmwareFile = firmwareFile;
    }

    @Override
    public void onResponse(String response) {
        try {
            // the uploaded file is no longer needed
            FileUtils.delete(firmwareFile);
        } catch (IOException e) {
            // a leftover file does not stop the setup
        }

        if (CameraSetupTask.isOkResponse(owner, response)) {
            try {
                // Holds the calling thread for five seconds before the app status is queried.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }

            owner.setProgress(70, getTranslatedString(owner.context, R.string.getting_app_status));
            owner.httpClient.sendRequest("GET", "/ISAPI/OpenPlatform/App", null, null, new RescueAppStatusCallback(owner));
        } else {
            owner.handleError(response, false);
        }
    }
}
