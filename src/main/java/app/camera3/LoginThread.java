/*
 * Calls ApiClient.get on the authenticator's /login path with the account credentials and the
 * camera's serial, subtype, model name and display name. It passes the JSON reply, or null after a
 * JSONException, to the callback on this worker thread.
 */
package app.camera3;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.ApiClient;

// Logs a camera in with the account server and hands the reply to the callback.
public final class LoginThread extends Thread {
   public final CameraDevice device;
   public final CameraDevice.JsonCallback callback;

   public LoginThread(CameraDevice device, CameraDevice.JsonCallback callback) {
      this.device = device;
      this.callback = callback;
   }

   @Override
   public final void run() {
      ArrayList params = new ArrayList();
      AccountManager account = AccountManager.instance;
      params.add(new BasicNameValuePair("email", account.email));
      params.add(new BasicNameValuePair("version", "1.1"));
      params.add(new BasicNameValuePair("password", account.password));
      // Unlike the indexed login, the phone id is the bare serial with no "@NN" channel suffix.
      params.add(new BasicNameValuePair("phoneid", device.serialNumber));
      // app_version carries the device subtype here, where the indexed login sends an empty
      // string.
      params.add(new BasicNameValuePair("app_version", device.subtype));
      params.add(new BasicNameValuePair("devicename", device.modelName));
      params.add(new BasicNameValuePair("model", device.displayName));
      params.add(new BasicNameValuePair("norecord", "1"));
      params.add(new BasicNameValuePair("devicetype", "ipcam201701"));

      JSONObject jsonLogin = null;
      try {
         JSONObject jsonRegister = ApiClient.get(account.getAuthenticatorUrl() + "/login", params);
         jsonLogin = jsonRegister;
      } catch (JSONException e) {
         // the callback receives null on failure
      }

      this.callback.onResult(jsonLogin);
   }
}
