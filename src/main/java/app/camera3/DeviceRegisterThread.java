/*
 * Registers one camera with the account's authenticator service on a background thread and hands
 * the JSON reply to a callback. The request sends the account's email and password along with
 * device fields filled by DeviceSyncManager.parseDevices, under the service's parameter names. For
 * example, serialNumber goes as phoneid, createdAt goes as modelid and subtype goes as
 * app_version.
 */
package app.camera3;

import java.util.ArrayList;
import java.util.List;

import app.devicesetup.RegisterCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.ApiClient;

public final class DeviceRegisterThread extends Thread {
    public final CameraDevice device;
    /**
     * Always false in this class, so the request sends newaccount=0.
     */
    public final boolean newAccount;
    /**
     * The constructor assigns a RegisterCallback here, so RegisterCallback must be a subtype of
     * CameraDevice.JsonCallback.
     */
    public final CameraDevice.JsonCallback callback;

    public DeviceRegisterThread(RegisterCallback callback, CameraDevice device) {
        this.device = device;
        this.newAccount = false;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("email", AccountManager.instance.email));
        parameters.add(new BasicNameValuePair("password", AccountManager.instance.password));
        parameters.add(new BasicNameValuePair("phoneid", this.device.serialNumber));
        parameters.add(new BasicNameValuePair("devicename", this.device.modelName));
        parameters.add(new BasicNameValuePair("modelid", Long.toString(this.device.createdAt)));
        parameters.add(new BasicNameValuePair("firmwareregion", this.device.version));
        parameters.add(new BasicNameValuePair("model", this.device.displayName));
        parameters.add(new BasicNameValuePair("newaccount", this.newAccount ? "1" : "0"));
        parameters.add(new BasicNameValuePair("app_version", this.device.subtype));
        parameters.add(new BasicNameValuePair("bundle", "Android"));
        parameters.add(new BasicNameValuePair("vieweronly", "0"));
        parameters.add(new BasicNameValuePair("version", "1.2"));
        parameters.add(new BasicNameValuePair("devicetype", "ipcam201701"));
        // result stays null when reading the reply throws JSONException. The callback is called
        // either way, so it must accept null.
        JSONObject result = null;
        try {
            result = ApiClient.get(AccountManager.instance.getAuthenticatorUrl() + "/register", parameters);
        } catch (JSONException e) {
            e.toString();
        }
        this.callback.onResult(result);
    }

}
