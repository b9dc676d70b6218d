/*
 * Calls ApiClient.get on the authenticator's /register path with the account credentials and a
 * per-channel id and name for the camera. It passes the JSON reply, or null after a JSONException,
 * to the callback on this worker thread.
 */
package app.camera3;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.DeviceRegistrationCallback;
import app.core2.AccountManager;
import app.core2.ApiClient;

// Registers one numbered channel of a camera with the account server and hands the reply to the callback.
public final class RegisterThread extends Thread {
   public final CameraDevice device;
   public final int index;
   public final boolean newAccount;
   public final CameraDevice.JsonCallback callback;

   /**
    * newAccount is always false from this constructor, so the newaccount parameter is sent as "0".
    */
   public RegisterThread(int index, DeviceRegistrationCallback callback, CameraDevice device) {
      this.device = device;
      this.index = index;
      this.newAccount = false;
      this.callback = callback;
   }

   @Override
   public final void run() {
      JSONObject result = null;
      ArrayList params = new ArrayList();
      AccountManager account = AccountManager.instance;
      params.add(new BasicNameValuePair("email", account.email));
      params.add(new BasicNameValuePair("password", account.password));
      // Same id format as IndexedLoginThread, e.g. serial "ABC" with index 3 gives "ABC@03", so
      // both threads send the same id for a given device and index.
      String phoneId = this.device.serialNumber + "@" + String.format("%02d", new Object[]{this.index});
      params.add(new BasicNameValuePair("phoneid", phoneId));
      params.add(new BasicNameValuePair("devicename", this.device.modelName + " (" + String.format("%02d", new Object[]{this.index}) + ")"));
      // createdAt is sent as its decimal string, e.g. 1234 becomes "1234".
      params.add(new BasicNameValuePair("modelid", Long.toString(this.device.createdAt)));
      Object fw = null;
      // fw is still null here, so firmwareregion is added with a null value; the variable is
      // reused below for the newaccount flag.
      params.add(new BasicNameValuePair("firmwareregion", (String)fw));
      params.add(new BasicNameValuePair("model", device.displayName));
      fw = "0";
      if (this.newAccount) {
         fw = "1";
      }

      params.add(new BasicNameValuePair("newaccount", (String)fw));
      params.add(new BasicNameValuePair("app_version", ""));
      params.add(new BasicNameValuePair("bundle", "Android"));
      params.add(new BasicNameValuePair("vieweronly", "0"));
      params.add(new BasicNameValuePair("version", "1.2"));
      params.add(new BasicNameValuePair("devicetype", "ipcam201701"));

      try {
         JSONObject jsonRegister = ApiClient.get(account.getAuthenticatorUrl() + "/register", params);
         result = jsonRegister;
      } catch (JSONException e) {
         // the callback receives null on failure
      }

      this.callback.onResult(result);
   }
}
