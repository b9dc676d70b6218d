package app.devicesetup;

import app.pelvilor.util.PelvilorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Parses the network interface list, stores the camera's IPv6 link-local
 * address, then signals success to the login result listener with the
 * accumulated device info.
 */
public final class NetworkInterfaceCallback implements ResponseHandler {

    public final AdminAccessCallback parent;

    public NetworkInterfaceCallback(AdminAccessCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(String responseString) {
        final HikvisionInstaller controller = parent.parent.setupSession;

        if (controller.isOkResponse(responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);

            try {
                JSONObject xml = XML.toJSONObject(httpResponse.body);
                JSONObject netInterfacesList = xml.getJSONObject("NetworkInterfaceList");
                JSONArray netInterfaces = new JSONArray();

                try {
                    // a single interface comes back as an object
                    netInterfaces.put(netInterfacesList.getJSONObject("NetworkInterface"));
                } catch (Exception e) {
                    // several interfaces come back as an array
                    try {
                        netInterfaces = netInterfacesList.getJSONArray("NetworkInterface");
                    } catch (Exception e2) {
                    }
                }

                for (int ii = 0; ii < netInterfaces.length(); ii++) {
                    JSONObject netInterface = netInterfaces.getJSONObject(ii);

                    //for ipv6 address:
                    if (netInterface.has("id")) {

                        JSONObject link = netInterface.optJSONObject("Link");

                        if (link != null  && link.has("MACAddress")) {
                            // Derives a link-local address from the MAC. A reported fe80 address
                            // below replaces it, and later interfaces overwrite earlier ones.
                            controller.camera.ipv6Address = PelvilorUtils.toLinkLocalIpv6(link.optString("MACAddress"));

                        }

                        JSONObject address = netInterface.optJSONObject("IPAddress");
                        if (address !=null && address.has("ipv6Address")) {
                            String currentIpv6Address = address.optString("ipv6Address");

                            // Only link-local addresses are taken; the prefix is matched
                            // regardless of case.
                            if (currentIpv6Address.toUpperCase().startsWith("FE80::")) {
                                controller.camera.ipv6Address = currentIpv6Address;
                            }
                        }

                    }
                }

                // Reports success even when no IPv6 address was found.
                parent.parent.callback.onLoginResult(true, true, parent.info);
            } catch (JSONException e) {
                HikvisionInstaller.checkLoginResult(parent.parent.setupSession, parent.parent.callback, e.toString());
            }
        } else {
            HikvisionInstaller.checkLoginResult(parent.parent.setupSession, parent.parent.callback, responseString);
        }
    }
}
