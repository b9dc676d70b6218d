package app.camerasettings;

import java.util.HashMap;

import app.api.BaseRequest;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import io.reactivex.Single;

/**
 * Sends camera settings to the account's authenticator, the same camera settings endpoint
 * AccountManager.saveCameraSettings uses.
 */
public class SettingsApi extends BaseRequest {

    public SettingsApi(AccountManager account) {
        super(account);
    }

    /**
     * PUTs the settings JSON text to the camera; the Single gives the server's response when
     * subscribed.
     */
    public Single updateSetting(CameraDevice device, String setting) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "VistacamToken " + account.authToken);
        headers.put("Content-Type", "application/json");
        String url = account.authenticatorUrl + "/camera/" + device.getNodeId() + "/" + device.group + "/settings";
        return new HttpUtil.Request("PUT", url, setting, headers, null).toTask();
    }
}
