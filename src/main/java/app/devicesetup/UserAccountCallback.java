package app.devicesetup;

import app.camera3.CameraDevice;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Parses the protocol/port response, generates a random user name and
 * password for a new operator account, then requests the account's creation.
 */
public final class UserAccountCallback implements ResponseHandler {

    public final HikvisionInstaller setupSession;

    public UserAccountCallback(HikvisionInstaller setupSession) {
        this.setupSession = setupSession;
    }

    @Override
    public final void onResponse(String responseString) {
        CameraDevice camera = setupSession.camera;

        if (setupSession.isOkResponse(responseString)) {


            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject json = XML.toJSONObject(httpResponse.body);
                JSONArray jsonArray;


                // getJSONArray throws when a single protocol comes back as an object, so the ports
                // then keep their previous values.
                jsonArray = json.getJSONObject("AdminAccessProtocolList").getJSONArray("AdminAccessProtocol");

                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(ii);

                    if (jsonObject.has("protocol") && jsonObject.has("portNo")) {
                        if (jsonObject.getString("protocol").equals("HTTP")) {
                            camera.httpPort = jsonObject.optInt("portNo");
                        }

                        if (jsonObject.getString("protocol").equals("RTSP")) {
                            camera.rtspPort = jsonObject.optInt("portNo");
                        }
                    }
                }
            } catch (JSONException exception) {
                exception.toString();
            }

            setupSession.setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.configuring_user_account));
            // 60% done
            setupSession.setProgress(0.6f);

            // nextInt(900001) is 0..900000, so the suffix is 100000..999999, e.g.
            // "camagent123456".
            camera.groupName = "camagent" + (new Random().nextInt(900001) + 100000);

            StringBuilder randoRiddo = new StringBuilder();
            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random riddo = new SecureRandom();

            while (randoRiddo.length() < 16) {
                // nextFloat is in [0, 1), so the index is 0..61 and always within chars. The loop
                // builds 16 characters.
                int index = (int) (riddo.nextFloat() * chars.length());
                randoRiddo.append(chars.charAt(index));
            }

            // The generated password is stored on the camera along with the user name.
            camera.shadowKey = randoRiddo.toString();

            String body = "\"<?xml version=\\\"1.0\\\" encoding=\\\"UTF-8\\\"?>" +
                    "<User>" +
                    "<id>1</id>" +
                    "<userName>" + camera.groupName + "</userName>" +
                    "<password>" + camera.shadowKey + "</password>" +
                    "<bondIpList>" +
                    "<bondIp>" +
                    "<id>0</id>" +
                    "<ipAddress>0.0.0.0</ipAddress>" +
                    "<ipv6Address>::</ipv6Address>" +
                    "</bondIp>" +
                    "</bondIpList>" +
                    "<macAddress/>" +
                    "<userLevel>Operator</userLevel>" +
                    "<attribute>" +
                    "<inherent>false</inherent>" +
                    "</attribute>" +
                    "</User>\"";

            HashMap<String, String> headers = new HashMap<String, String>();

            // Computed from the finished body, so edits to the body must come before this line.
            headers.put("Content-Length", Integer.toString(body.length()));
            headers.put("Content-Type", "application/xml");

            setupSession.client.sendRequest("POST", "/ISAPI/Security/users", headers, body, new UserCreatedCallback(setupSession));
        } else {
            setupSession.requestSetup(responseString);
        }
    }
}
