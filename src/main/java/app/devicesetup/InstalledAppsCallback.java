package app.devicesetup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reply to listing the camera's installed apps before installing ours: an installed Pelvilor or
 * Manyhelper app is stopped and uninstalled first; with none installed the app is installed
 * straight away.
 */
public final class InstalledAppsCallback implements ResponseHandler {
    public final CameraSetupTask owner;

    public InstalledAppsCallback(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(String response) {
        if (!CameraSetupTask.isOkResponse(owner, response)) {
            owner.handleError(response, false);
            return;
        }
        HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(response);
        boolean found = false;
        try {
            JSONObject json = XML.toJSONObject(httpResponse.body);
            JSONArray appList = new JSONArray();
            // A single app comes as an object, several as an array; an empty list has neither.
            try {
                appList.put(json.getJSONObject("AppList").getJSONObject("App"));
            } catch (Exception e) {
                try {
                    appList = json.getJSONObject("AppList").getJSONArray("App");
                } catch (Exception ignored) {
                }
            }
            for (int i = 0; i < appList.length(); i++) {
                JSONObject app = appList.getJSONObject(i);
                String appName = app.getString("packageName");
                if ("Pelvilor".equals(appName) || "Manyhelper".equals(appName)) {
                    found = true;
                    CameraSetupTask.stopAppBeforeUninstall(owner, app.getInt("id"));
                }
            }
        } catch (JSONException e) {
            owner.handleError(e.toString(), false);
            return;
        }
        if (!found) {
            CameraSetupTask.installApp(owner);
        }
    }
}
