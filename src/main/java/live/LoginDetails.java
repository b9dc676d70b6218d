package live;

import org.json.JSONObject;

/**
 * The details of a single sign-on login reply's result: who logged in and where their servers are.
 */
public final class LoginDetails {
    public final String authToken;
    public final String email;
    public final String uid;
    public final String region;
    public final String clientUidd;
    public final String logger;
    public final JSONObject webLogin;

    public LoginDetails(JSONObject result) {
        this.authToken = result.optString("authToken");
        this.email = result.optString("email");
        this.uid = Integer.toString(result.optInt("uid"));
        this.region = result.optString("region");
        this.clientUidd = result.optString("clientUidd");
        this.logger = result.optString("logger");
        this.webLogin = result.optJSONObject("webLogin");
    }
}
