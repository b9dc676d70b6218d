/*
 * Builds a JSON list describing each camera in the given list, POSTs it to the account's
 * authenticator service with the account token, and passes the HTTP response to the callback. Run
 * it as a thread: the network call blocks, and the callback is invoked on this worker thread.
 * Building the list writes back to the shared CameraDevice objects. It replaces an empty model
 * name and, for the special-cased brand, fills in model, manufacturer and serial.
 */
package app.camera3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.HttpUtil;

// Posts the discovered cameras to the device support service and hands the response to the callback.
public final class DeviceSupportThread extends Thread {
   public final List<CameraDevice> devices;
   public final CameraDevice.InfoCallback callback;

   public DeviceSupportThread(ArrayList deviceList, CameraDevice.InfoCallback callback) {
      this.devices = deviceList;
      this.callback = callback;
   }

   @Override
   public final void run() {
      List cameraDevices = this.devices;
      JSONObject payload = new JSONObject();
      JSONArray deviceArray = new JSONArray();

      try {
         for(int i = 0; i < cameraDevices.size(); i++) {
            CameraDevice camera = (CameraDevice)cameraDevices.get(i);
            JSONObject devEntry = new JSONObject();
            // An empty name is replaced by three spaces, so the "name" field is never an empty
            // string; a null name stays null.
            if (camera.modelName != null && camera.modelName.isEmpty()) {
               camera.modelName = "   ";
            }

            devEntry.put("name", camera.modelName);
            if (camera.hostAddress != null && !camera.hostAddress.isEmpty()) {
               devEntry.put("hostname", camera.hostAddress);
            }

            // Interlogix cameras are Hikvision units: derive the model and serial from the name and host
            if ((camera.model2 == null || camera.model2.contentEquals("")) && camera.modelName != null && !camera.modelName.contentEquals("") && camera.modelName.contains("Interlogix")) {
               // The brand word is dropped, the rest trimmed and cut at the first space, so the
               // brand followed by "ABC-12 Dome" gives model "ABC-12"; a host of "cam1.local"
               // gives serial "cam1".
               camera.model2 = camera.modelName.replace("Interlogix", "");
               camera.model2 = camera.model2.trim();
               int space = camera.model2.indexOf(" ");
               if (space >= 0) {
                  camera.model2 = camera.model2.substring(0, space);
               }
               camera.manufacturer = "hikvision";
               camera.serialNumber = camera.hostAddress.replace(".local", "");
            }

            if (camera.serialNumber != null && !camera.serialNumber.contentEquals("")) {
               devEntry.put("long_serial", camera.serialNumber);
            }

            if (camera.getManufacturer2() != null && !camera.getManufacturer2().contentEquals("")) {
               devEntry.put("manufacturer", camera.getManufacturer2());
            }

            if (camera.model2 != null && !camera.model2.contentEquals("")) {
               devEntry.put("model", camera.model2);
            }

            if (camera.shadowId != null && !camera.shadowId.isEmpty()) {
               devEntry.put("iot_key", camera.shadowId);
            }

            // Apart from name, device_kind is the only field written for every camera without a
            // check.
            devEntry.put("device_kind", camera.deviceType);
            deviceArray.put(devEntry);
         }

         payload.put("deviceData", deviceArray);
      } catch (JSONException e) {
      }

      // Because a JSONException above is swallowed, the request is still sent with whatever the
      // payload holds at that point, possibly an empty object.
      AccountManager am = AccountManager.instance;
      String baseUrl = am.authenticatorUrl;
      HashMap headers = new HashMap();
      headers.put("Authorization", "PelvilorToken " + am.authToken);
      headers.put("Content-Type", "application/json");
      HttpUtil.Response response = HttpUtil.execute(baseUrl + "/deviceSupport/adaptr", "POST", payload.toString(), headers, null);

      this.callback.onInfo(response);
   }
}
