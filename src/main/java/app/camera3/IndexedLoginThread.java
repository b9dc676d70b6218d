/*
 * Calls ApiClient.get on the authenticator's /login path with the account's email and password
 * plus a phone id and device name derived from the camera serial and channel index. It then hands
 * the JSON reply, or null after a JSONException, to the callback on this worker thread.
 */
package app.camera3;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.DeviceRegistrationCallback;
import app.core2.AccountManager;
import app.core2.ApiClient;

// Logs one numbered channel of a camera in with the account server and hands the reply to the callback.
public final class IndexedLoginThread extends Thread {
   public final CameraDevice device;
   public final int index;
   public final CameraDevice.JsonCallback callback;

   /**
    * The DeviceRegistrationCallback is stored in the JsonCallback field, so it must be a subtype
    * of it.
    */
   public IndexedLoginThread(int index, DeviceRegistrationCallback callback, CameraDevice device) {
      this.device = device;
      this.index = index;
      this.callback = callback;
   }

   @Override
   public final void run() {
      ArrayList params = new ArrayList();
      AccountManager account = AccountManager.instance;
      params.add(new BasicNameValuePair("email", account.email));
      params.add(new BasicNameValuePair("version", "1.1"));
      params.add(new BasicNameValuePair("password", account.password));

      // %02d pads the index to at least two digits: serial "ABC" with index 3 gives "ABC@03", with
      // index 12 gives "ABC@12".
      String phoneId = this.device.serialNumber + "@" + String.format("%02d", new Object[]{this.index});
      params.add(new BasicNameValuePair("phoneid", phoneId));
      params.add(new BasicNameValuePair("app_version", ""));

      // Model name "Cam" with index 3 gives "Cam (03)".
      String deviceName = this.device.modelName + " (" + String.format("%02d", new Object[]{this.index}) + ")";
      params.add(new BasicNameValuePair("devicename", deviceName));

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
