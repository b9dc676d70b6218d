package app.devicesetup;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Handles the user creation response. On success, proceeds to
 * configure user permissions. On failure, reports the error.
 */
public final class UserCreatedCallback implements ResponseHandler {

    public final HikvisionInstaller setupSession;

    public UserCreatedCallback(HikvisionInstaller setupSession) {
        this.setupSession = setupSession;
    }

    @Override
    public final void onResponse(String responseString) {
        if (setupSession.isOkResponse(responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject json = XML.toJSONObject(httpResponse.body);
                JSONObject status;

                status = json.getJSONObject("ResponseStatus");

                // An OK HTTP status is not enough; the body's subStatusCode must also be "ok".
                if (status.getString("subStatusCode").equals("ok")) {
                    // A non-numeric id makes parseInt throw NumberFormatException, which the
                    // JSONException catch does not handle.
                    HikvisionInstaller.configureUserPermissions(setupSession, Integer.parseInt(status.getString("id")));
                } else {
                    setupSession.requestSetup(responseString);
                }
            } catch (JSONException exception) {
                setupSession.requestSetup(exception.toString());
            }
        } else {
            setupSession.requestSetup(responseString);
        }
    }
}
