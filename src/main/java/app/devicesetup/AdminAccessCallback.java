package app.devicesetup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Parses the admin access protocol list to extract the camera's HTTP and
 * RTSP ports, adds them to the info object, then chains into a request for
 * the network interface configuration. A parse error is reported, and the
 * request is still sent.
 */
public final class AdminAccessCallback implements ResponseHandler {

    public final NetworkInfoCallback parent;
    public final JSONObject info;

    public AdminAccessCallback(NetworkInfoCallback parent, JSONObject info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public final void onResponse(String responseString) {
        if (parent.setupSession.isOkResponse(responseString)) {
            HikvisionInstaller controller = parent.setupSession;
            HttpClient httpClient = controller.client;
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject xml = XML.toJSONObject(httpResponse.body);
                JSONObject protocols = xml.getJSONObject("AdminAccessProtocolList");
                JSONArray admins = new JSONArray();

                // The converter yields an object for one protocol and an array for several; if
                // neither is present, no ports are added.
                try {
                    // a single protocol comes back as an object
                    admins.put(protocols.getJSONObject("AdminAccessProtocol"));
                } catch (Exception e) {
                    // several protocols come back as an array
                    try {
                        admins = protocols.getJSONArray("AdminAccessProtocol");
                    } catch (Exception e2) {
                    }
                }

                for (int ii = 0; ii < admins.length(); ii++) {
                    JSONObject obj = admins.getJSONObject(ii);
                    String protocol =  obj.optString("protocol");
                    // Ports are put into info as strings.
                    String port = obj.optString("portNo");

                    if ("HTTP".equals(protocol)) {
                        info.put("http_port", port);
                    }

                    if ("RTSP".equals(protocol)) {
                        info.put("rtsp_port", port);
                    }
                }
            } catch (JSONException e) {
                // The error is reported, yet the interface request below is still sent, so the
                // listener may get an error and later a success.
                HikvisionInstaller.checkLoginResult(parent.setupSession, parent.callback, e.toString());
            }

            httpClient.sendRequest("GET", "/ISAPI/System/Network/interfaces", null, null, new NetworkInterfaceCallback(this));
        } else {
            HikvisionInstaller.checkLoginResult(parent.setupSession, parent.callback, responseString);
        }
    }
}
