/*
 * Switches one network interface from static to DHCP addressing by editing the reply to a GET of
 * the interface and PUTting it back to the same path. NetworkInterfaceCallback creates one of
 * these per interface, and all of them in a batch share the same counter and total. The PUT reply
 * that brings counter up to total disables UPnP, which moves setup on. A failed GET, a failed PUT
 * or a PUT reply that cannot be parsed goes to handleError.
 */
package app.devicesetup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.XML;

public final class InterfaceDhcpCallback implements ResponseHandler {
    public final CameraSetupTask device;

    public final CameraSetupTask.IntHolder counter;

    public final String path;

    public final CameraSetupTask.IntHolder total;

    public InterfaceDhcpCallback(CameraSetupTask d, CameraSetupTask.IntHolder c, String a, CameraSetupTask.IntHolder e) {
        this.device = d;
        this.counter = c;
        this.path = a;
        this.total = e;
    }

    @Override
    public final void onResponse(String response) {
        if (CameraSetupTask.verbose) {
        }

        CameraSetupTask owner = this.device;
        if (CameraSetupTask.isOkResponse(owner, response)) {
            HttpClient.HttpResponse parsedResponse = HttpClient.parseResponse(response);
            HttpClient.HttpResponse httpResponse1 = parsedResponse;
            // Every static addressingType element in the body becomes dynamic. The rest of the
            // interface XML is sent back unchanged.
            parsedResponse.body = httpResponse1.body.replaceAll("<addressingType>static</addressingType>", "<addressingType>dynamic</addressingType>");
            HashMap<String, String> headers = new HashMap<>();
            // Content-Length is computed after the replace, from the character count of the edited
            // body.
            headers.put("Content-Length", Integer.toString(httpResponse1.body.length()));
            headers.put("Content-Type", "application/xml");

            HttpClient httpClient = owner.httpClient;
            httpClient.sendRequest("PUT", this.path, headers, httpResponse1.body, new ResponseHandler() {
                @Override
                public final void onResponse(String response) {
                    if (CameraSetupTask.verbose) {
                    }

                    CameraSetupTask lOwner = InterfaceDhcpCallback.this.device;
                    if (CameraSetupTask.isOkResponse(lOwner, response)) {
                        // Counted when the PUT succeeds, so only the last PUT to finish sees the
                        // full total.
                        ++InterfaceDhcpCallback.this.counter.value;
                        HttpClient.HttpResponse lParsedResponse = HttpClient.parseResponse(response);

                        try {
                            // The subStatusCode in the PUT reply's ResponseStatus decides the next
                            // step. optString returns an empty string rather than null when the
                            // code is missing, so a missing code, like any code other than the two
                            // checked, ends without a further request.
                            String subStatusCode = XML.toJSONObject(lParsedResponse.body).getJSONObject("ResponseStatus").optString("subStatusCode");
                            if (subStatusCode != null) {
                                if ("ok".equals(subStatusCode)) {
                                    if (InterfaceDhcpCallback.this.counter.value >= InterfaceDhcpCallback.this.total.value) {
                                        CameraSetupTask.disableUpnp(lOwner);
                                    }
                                } else if ("rebootRequired".equals(subStatusCode)) {
                                    lOwner.device.ignoreErrors = true;
                                    if (InterfaceDhcpCallback.this.counter.value >= InterfaceDhcpCallback.this.total.value) {
                                        CameraSetupTask.disableUpnp(lOwner);
                                    }
                                }
                            }

                            return;
                        } catch (JSONException e) {
                            InterfaceDhcpCallback.this.device.handleError(e.toString(), false);
                            return;
                        }
                    }

                    InterfaceDhcpCallback.this.device.handleError(response, false);
                }
            });
        } else {
            owner.handleError(response, false);
        }

    }
}
