/*
 * Runs once a reachable camera address has been found and sets the admin user's password with a
 * PUT to /ISAPI/Security/users/1. When the device accepts the change, it stores the new password
 * on the device object and encrypted in preferences, clears pendingPassword, and continues with
 * configureApp. A rejected or unparsable reply reports password_change_unsuccessful through
 * handleError. If any required device field is missing, no request is sent and the listener gets a
 * null message.
 */
package app.devicesetup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.XML;

import app.core.ConverterUtils;
import app.core2.AccountManager;
import app.core2.CryptoHelper;
import app.camera3.CameraDevice;

public final class PasswordChangeTask implements CameraSetupTask.AddressListener {
    public final CameraSetupTask device;

    public final String password;

    public PasswordChangeTask(CameraSetupTask i, String password) {
        this.device = i;
        this.password = password;
    }

    // Escapes characters that would otherwise break the XML request body
    private static String escapeXml(String value) {
        // & is replaced first so that the entities added afterwards are not escaped a second time;
        // for example, a<b&c becomes a&lt;b&amp;c. A null value is returned as null.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public final void onAddressResolved() {
        CameraSetupTask owner = this.device;
        owner.logInfo("Using address: [" + owner.device.routerAddress + "]");

        CameraDevice cameraDevice = owner.device;
        // All six fields must be set before the request is built. The password sent is
        // this.password, not the stored device password.
        if (cameraDevice.username != null && cameraDevice.uid != null && cameraDevice.group != null && cameraDevice.modelName != null && cameraDevice.password != null && cameraDevice.description != null) {

            String lToWrite = ConverterUtils.appendTwoStrings(new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><User version=\"2.0\"><id>1</id><userName>admin</userName><password>"), escapeXml(this.password), "</password><userLevel>Administrator</userLevel></User>");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", Integer.toString(lToWrite.length()));
            headers.put("Content-Type", "application/xml");
            owner.httpClient.sendRequest("PUT", "/ISAPI/Security/users/1", headers, lToWrite, new ResponseHandler() {

                @Override
                public final void onResponse(String response) {
                    if (CameraSetupTask.verbose) {
                    }

                    CameraSetupTask lOwner = PasswordChangeTask.this.device;
                    if (CameraSetupTask.isOkResponse(lOwner, response)) {
                        HttpClient.HttpResponse lParsedResponse = HttpClient.parseResponse(response);

                        try {
                            // Only a subStatusCode of ok counts as success. Any other code,
                            // including a missing one, ends in the same error as a failed request.
                            String lCode = XML.toJSONObject(lParsedResponse.body).getJSONObject("ResponseStatus").optString("subStatusCode");
                            if ("ok".equals(lCode)) {
                                // The device password is replaced only after the device confirms
                                // the change, so a failed change leaves the old password in place.
                                lOwner.device.password = PasswordChangeTask.this.password;
                                lOwner.pendingPassword = "";
                                CryptoHelper.putEncryptedString(lOwner.context, PasswordChangeTask.this.password, "THIRD_PARTY_DEVICE_PASSWORD", AccountManager.instance.prefsEditor);
                                lOwner.configureApp();
                                return;
                            }

                            lOwner.handleError("password_change_unsuccessful", false);
                        } catch (JSONException ignored) {
                            lOwner.handleError("password_change_unsuccessful", false);
                        }
                    } else {
                        lOwner.handleError("password_change_unsuccessful", false);
                    }

                }
            });
        } else {
            if (CameraSetupTask.verbose) {
            }
            owner.listener.onMessage(null);
        }
    }
}
