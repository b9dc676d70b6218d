package app.devicesetup;

import org.json.JSONException;
import org.json.XML;

/** Reply to the ISAPI activation challenge (POST /ISAPI/Security/challenge) sent by CameraSetupTask. */
public final class ChallengeCallback implements ResponseHandler {
    public final CameraSetupTask task;

    public ChallengeCallback(final CameraSetupTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final String response) {
        if (!CameraSetupTask.isOkResponse(task, response)) {
            task.handleError(response, false);
            return;
        }
        final String key;
        try {
            key = XML.toJSONObject(HttpClient.parseResponse(response).body).getJSONObject("Challenge").getString("key");
        } catch (final JSONException e) {
            task.handleError(e.toString(), false);
            return;
        }
        task.logInfo(String.format("Challenge key received (%d chars)", key.length()));
        // The challenge was sent with a fixed public key whose private half is not in this source tree, so the nonce can't be decrypted and activation can't proceed.
        task.handleError("Camera activation failed: challenge key cannot be decrypted.", true);
    }
}
