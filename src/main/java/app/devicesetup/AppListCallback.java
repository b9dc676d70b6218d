package app.devicesetup;

import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Stops the known apps that are running on the camera, then waits and starts
 * the firmware update thread. The update starts even if the app list could
 * not be read.
 */
public final class AppListCallback implements ResponseHandler {

    public final CameraSetupTask controller;

    public AppListCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String responseString) {
        if (CameraSetupTask.isOkResponse(controller, responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject httpResp = XML.toJSONObject(httpResponse.body);
                JSONArray appsList = new JSONArray();

                try {
                    // a single app comes back as an object
                    appsList.put(httpResp.getJSONObject("AppList").getJSONObject("App"));
                } catch (Exception e) {
                    // several apps come back as an array
                    try{
                        appsList = httpResp.getJSONObject("AppList").getJSONArray("App");
                    } catch (Exception e2) {
                        e2.toString();
                    }
                }

                for (int ii=0;ii<appsList.length();ii++){
                    JSONObject httpApp = appsList.getJSONObject(ii);

                    // getInt, getString and getBoolean throw on a missing or mistyped field, which
                    // ends the loop, so later apps are not stopped.
                    int appId = httpApp.getInt("id");
                    String appName = httpApp.getString("packageName");
                    boolean appIsRunning = httpApp.getBoolean("runStatus");

                    if (("Pelvilor".equals(appName) || "Manyhelper".equals(appName)) && appIsRunning) {

                        CameraSetupTask.stopExistingApp(controller, appId);
                    }
                }

            } catch (JSONException exception) {
                // the firmware update below starts anyway
            }
        }

        // Reached even when the response was not OK or the list could not be read.
        controller.setProgress(31, PelvilorUtils.getTranslatedString(controller.context,R.string.waiting));
        try {
            // Blocks the calling thread for five seconds.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        controller.setProgress(30, PelvilorUtils.getTranslatedString(controller.context,R.string.waiting));

        // wait until the flag is cleared, then set it before starting the update
        while (CameraSetupTask.verbose) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {}
        }

        CameraSetupTask.verbose = true;

        // START FIRMWARE UPDATE
        FirmwareUpdateThread2 firmwareUpdateThread = new FirmwareUpdateThread2(controller);
        firmwareUpdateThread.start();
    }
}
