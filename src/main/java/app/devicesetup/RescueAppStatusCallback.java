/*
 * Parses the device's app list, converted from XML to JSON, and acts on each entry according to
 * its packageName. Before toggling the rescue app it waits on the calling thread, then calls
 * stopRescueApp or startRescueApp. found records whether any entry was Manyrescue.
 */
package app.devicesetup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Lists the apps installed on the device, deletes the ones named "Manyhelper" and "Pelvilor", and
 * toggles the one named "Manyrescue" between running and stopped.
 */
public final class RescueAppStatusCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public RescueAppStatusCallback(CameraSetupTask d) {
        this.device = d;
    }

    @Override
    public final void onResponse(String response) {
        boolean found = false;
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            JSONArray appList = null;
            HttpClient.HttpResponse parsedResponse = HttpClient.parseResponse(response);

            try {
                JSONObject apps = XML.toJSONObject(parsedResponse.body);
                JSONObject object;
                int index;
                appList = new JSONArray();

                // The device returns a single object for one app and an array for several
                try {
                    object = apps.getJSONObject("AppList").getJSONObject("App");
                    appList.put(object);
                } catch (Exception e) {
                    if (CameraSetupTask.verbose) {
                    }

                    try {
                        // If AppList or App is missing, appList stays empty and no entry is
                        // processed.
                        appList = apps.getJSONObject("AppList").getJSONArray("App");
                    } catch (Exception ignored) {
                        if (CameraSetupTask.verbose) {
                        }
                    }
                }

                index = 0;

                while (index < appList.length()) {
                    object = appList.getJSONObject(index);
                    if (CameraSetupTask.verbose) {
                    }

                    // getInt, getString and getBoolean throw when a field is missing. That ends
                    // the loop and goes to handleError, so the apps after that entry are not
                    // handled.
                    int appId = object.getInt("id");
                    String appName = object.getString("packageName");
                    boolean runStatus = object.getBoolean("runStatus");

                    String.format("getRescueAppStatus. appId: %s, appName: %s, running: %s", new Object[]{appId, appName, runStatus});
                    // These deletes pass false for both flags, unlike the delete in
                    // DelayedRestartCallback.
                    if (!"Manyrescue".equals(appName)) {
                        if ("Manyhelper".equals(appName) || "Pelvilor".equals(appName)) {
                            CameraSetupTask.deleteApp(owner, appId, false, false);
                        }
                    } else {
                        // A running rescue app is stopped after a 5000 ms wait, and a stopped one
                        // is started after 2000 ms. An interruption only cuts the wait short.
                        if (runStatus) {
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException ignored) {
                            }
                            CameraSetupTask.stopRescueApp(owner, appId);
                        } else {
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException ignored) {
                            }
                            CameraSetupTask.startRescueApp(owner, appId);
                        }
                        found = true;
                    }
                    ++index;
                }
            } catch (JSONException e) {
                owner.handleError(e.toString(), false);
            }
        } else {
            owner.handleError(response, false);
        }

        // found is checked after every path, so a failed reply, a parse error or a list without
        // Manyrescue all report the missing-app error, with the raw reply included in the message.
        if (!found) {
            owner.handleError("Manyrescue app not present when trying to launch it: " + response, false);
        }
    }
}
