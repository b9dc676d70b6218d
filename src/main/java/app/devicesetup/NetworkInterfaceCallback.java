package app.devicesetup;

import android.text.TextUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.core2.CryptoHelper;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public final class NetworkInterfaceCallback implements ResponseHandler {
    public final CameraSetupTask device;
    public final AdminAccessCallback parent;

    public NetworkInterfaceCallback(CameraSetupTask i) {
        this.device = i;
        this.parent = null;
    }

    public NetworkInterfaceCallback(AdminAccessCallback parent) {
        this.device = null;
        this.parent = parent;
    }

    @Override
    public final void onResponse(String response) {
        // Built by AdminAccessCallback (recorder login), the reply is the interface list.
        if (parent != null) {
            onInterfaceList(response);
            return;
        }
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            // On an OK reply the pending password is cleared. The device password is stored
            // encrypted only when no completionCallback is set.
            owner.pendingPassword = "";
            if (owner.completionCallback == null) {

                BaseActivity context = owner.context;
                CryptoHelper.putEncryptedString(context, owner.device.password, "THIRD_PARTY_DEVICE_PASSWORD", AccountManager.instance.prefsEditor);
            }
            boolean wrongSubnet = false;

            ArrayList<String> dhcpInterfaces = new ArrayList();
            HttpClient.HttpResponse parsedResponse = HttpClient.parseResponse(response);

            JSONObject interfaceList;
            try {
                JSONObject json = XML.toJSONObject(parsedResponse.body);

                interfaceList = json.getJSONObject("NetworkInterfaceList");
            } catch (JSONException e) {
                if (CameraSetupTask.verbose) {
                }

                owner.handleError(e.toString(), false);
                return;
            }

            // The device returns a single object for one interface and an array for several
            JSONArray interfaces = new JSONArray();
            // If NetworkInterface is neither an object nor an array, interfaces stays empty and
            // the loop below does nothing.
            try {
                JSONObject interface1 = interfaceList.getJSONObject("NetworkInterface");
                interfaces.put(interface1);
            } catch (Exception e) {
                if (CameraSetupTask.verbose) {
                }

                try {
                    interfaces = interfaceList.getJSONArray("NetworkInterface");
                } catch (Exception e2) {
                    if (CameraSetupTask.verbose) {
                    }
                }
            }

            try {
                int index = 0;

                while (index < interfaces.length()) {
                    JSONObject iface = interfaces.getJSONObject(index);
                    String id = iface.getString("id");
                    // optString returns an empty string for a missing key, so address and
                    // addressingType are null only when IPAddress itself is absent.
                    String address = null;
                    String addressingType = null;
                    JSONObject ipAddress = iface.optJSONObject("IPAddress");
                    if (ipAddress != null) {
                        address = ipAddress.optString("ipAddress");
                    }

                    if (ipAddress != null) {
                        addressingType = ipAddress.optString("addressingType");
                    }

                    if (address != null && addressingType != null) {
                        if (CameraSetupTask.verbose) {
                        }

                        if ("192.168.1.64".equals(address)) {
                            if ("static".equals(addressingType)) {
                                dhcpInterfaces.add(id);
                            }
                        } else if (!address.startsWith("169.254.")) {
                            owner.device.ipv4Address = address;
                        }
                    }
                    ++index;
                }
            } catch (JSONException e) {
                if (CameraSetupTask.verbose) {
                }

                owner.handleError(e.toString(), false);
                return;
            }

            String xml;

            // The subnet check runs only when no interface needs DHCP; otherwise wrongSubnet stays
            // false.
            if (dhcpInterfaces.size() == 0) {
                JSONObject ipInfo = owner.device.buildNetworkInfoJson();
                int mask = 0;
                // netmaskend is used as a prefix length. The first mask binary digits of the
                // gateway and of the camera's ipv4Address are compared, so with a mask of 24 the
                // two addresses must agree in their first 24 digits.
                if (ipInfo.has("netmaskend")) {
                    mask = ipInfo.optInt("netmaskend");
                }

                String subnet = "";
                // With no gateway, subnet stays empty, so the addresses match only when mask is 0.
                if (ipInfo.has("gateway")) {
                    int prefix = mask;
                    // The gateway is held as a decimal integer string, and ipFromInt turns it back
                    // into an address before it is converted to binary.
                    int gateway = Integer.parseInt(ipInfo.optString("gateway"));
                    subnet = CameraDevice.ipToBinaryString(CameraDevice.ipFromInt(gateway)).substring(0, prefix);
                }

                xml = CameraDevice.ipToBinaryString(owner.device.ipv4Address).substring(0, mask);
                boolean bSameSubnet = xml.equals(subnet);
                // A mismatch counts as the wrong subnet only when authentication was not skipped.
                if (!bSameSubnet && !owner.device.authSkipped) {
                    wrongSubnet = true;
                } else {
                    wrongSubnet = false;
                }

                // The analytics event is sent whether or not the subnet matches. A JSONException
                // while filling it in only drops the event.
                JSONObject result = new JSONObject();
                JSONObject ipInfo2 = owner.device.buildNetworkInfoJson();

                try {
                    result.put("name", owner.device.modelName);
                    result.put("hostname", owner.device.hostAddress);
                    result.put("identifier", owner.device.ipAddress);
                    result.put("same_subnet", bSameSubnet);
                    result.put("ip", owner.device.ipv4Address);
                    result.put("gateway", ipInfo2.getJSONObject("ipInfoConverted").get("gateway"));
                    result.put("netmask", ipInfo2.getJSONObject("ipInfoConverted").get("netmask"));
                    MetadataQueue metadataQueue = owner.context.getAnalytics();

                    owner.context.getAnalytics().eventBuilder.getClass();
                    metadataQueue.addEvent(MetadataQueue.EventBuilder.makeValueEvent("camera_setup_subnet_check", result), true);

                } catch (JSONException e) {
                    if (CameraSetupTask.verbose) {
                    }

                }
            }

            if (wrongSubnet) {
                String[] str = owner.device.gatewayAddress.split("\\.");
                str[str.length - 1] = "x";
                xml = TextUtils.join(".", str);
                String message = String.format(PelvilorUtils.getTranslatedString(owner.context, R.string.camera_ip_wrong_subnet), CameraSetupTask.buildDeviceName(owner.device), owner.device.ipv4Address, owner.device.gatewayAddress, PelvilorUtils.getAppLabel(), xml, PelvilorUtils.getAppLabel());

                BaseActivity dialogActivity = owner.context;

                // From here the dialog hands control to owner.subnetCallback, and no further
                // request is sent.
                dialogActivity.showDialog(PelvilorUtils.getTranslatedString(dialogActivity, R.string.incorrect_subnet_detected), message, 25, owner.subnetCallback);
            } else {
                if (dhcpInterfaces.size() > 0) {
                    owner.setProgress(17, PelvilorUtils.getTranslatedString(owner.context, R.string.enabling_dhcp));
                    // counter counts successful PUTs and total counts requests sent. The PUT that
                    // finishes last starts the UPnP step.
                    CameraSetupTask.IntHolder counter = new CameraSetupTask.IntHolder();
                    CameraSetupTask.IntHolder total = new CameraSetupTask.IntHolder();

                    // Sends one GET per queued interface id, and every callback shares the same
                    // counter and total.
                    for (int i = 0; i < dhcpInterfaces.size(); ++i) {
                        ++total.value;
                        String path = "/ISAPI/System/Network/interfaces/" + dhcpInterfaces.get(i);
                        owner.httpClient.sendRequest("GET", path, null, null, new InterfaceDhcpCallback(owner, counter, path, total));
                    }
                } else {
                    // With no interface to change, setup goes straight to disabling UPnP.
                    CameraSetupTask.disableUpnp(owner);
                }

            }

        } else {
            owner.handleError(response, false);
        }

    }

    /**
     * Parses the network interface list, stores the camera's IPv6 link-local
     * address, then signals success to the login result listener with the
     * accumulated device info.
     */
    private void onInterfaceList(String responseString) {
        // The session and the result callback are both reached through the AdminAccessCallback
        // that built this handler.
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

                        // The MAC-derived link-local address is set first, and a FE80:: address
                        // reported under IPAddress then overrides it. When there are several
                        // interfaces, the last one to set it wins.
                        JSONObject link = netInterface.optJSONObject("Link");

                        if (link != null  && link.has("MACAddress")) {
                            controller.camera.ipv6Address = PelvilorUtils.toLinkLocalIpv6(link.optString("MACAddress"));

                        }

                        JSONObject address = netInterface.optJSONObject("IPAddress");
                        if (address !=null && address.has("ipv6Address")) {
                            String currentIpv6Address = address.optString("ipv6Address");

                            // The address is upper-cased before the prefix test, so a lower-case
                            // fe80:: address also matches.
                            if (currentIpv6Address.toUpperCase().startsWith("FE80::")) {
                                controller.camera.ipv6Address = currentIpv6Address;
                            }
                        }

                    }
                }

                // Success is reported even when no interface supplied an IPv6 address.
                parent.parent.callback.onResult(true, true, parent.info);
            } catch (JSONException e) {
                // Parse failures and non-OK replies are both passed to checkLoginResult as text.
                HikvisionInstaller.checkLoginResult(parent.parent.setupSession, parent.parent.callback, e.toString());
            }
        } else {
            HikvisionInstaller.checkLoginResult(parent.parent.setupSession, parent.parent.callback, responseString);
        }
    }
}
