package app.login;

import org.json.JSONObject;

/**
 * Told the outcome of a camera login/probe: success, whether the credentials were accepted (or the
 * install finished), and the device's discovery JSON when there is one; or that it was cancelled.
 */
public interface LoginResultListener {
    void onResult(boolean success, boolean flag, JSONObject json);

    void onCancelled();
}
