/*
 * Handles the camera's HTTP replies for the authenticator in one of two modes chosen by state.
 * State 0 reads the parameter list: on success it builds a JSON description from known keys and
 * reports an authorized login, and on failure it clears rebooting and lets the authenticator
 * report and possibly prompt. Any other state handles the reply to a password update: failures go
 * to handleResponse, a refresh-redirect page restarts the login, and any other success page clears
 * forceRefresh and the stored password and prompts again.
 */
package axis;

import app.devicesetup.ResponseHandler;

import app.login.LoginResultListener;

import app.camera3.CameraDevice;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamResponseHandler implements ResponseHandler {
    /**
     * 0 means the parameter list; any other value means a password update reply.
     */
    public final int state;
    public final AxisAuthenticator axisAuthenticator;

    public ParamResponseHandler(AxisAuthenticator axisAuthenticator, int i2) {
        this.state = i2;
        this.axisAuthenticator = axisAuthenticator;
    }

    @Override // app.devicesetup.ResponseHandler
    public final void onResponse(String str) {
        switch (this.state) {
            case 0:
                // Parameter list: turn the key=value lines into the device description
                AxisAuthenticator axisAuthenticator = this.axisAuthenticator;
                boolean success = axisAuthenticator.isSuccess(str);
                LoginResultListener loginResultListener = axisAuthenticator.callback;
                if (success) {
                    JSONObject jSONObject = new JSONObject();
                    // Each line has the form key=value, for example "root.Brand.ProdNbr=X100".
                    String[] strArrSplit = str.split("\n");
                    try {
                        jSONObject.put("manufacturer", "AXIS");
                        for (String str2 : strArrSplit) {
                            if (str2.contains("=")) {
                                // split("=") on "k=a=b" gives the value "a". On "k=" the trailing
                                // empty string is dropped, so the length is 1 and the value
                                // becomes "".
                                String[] strArrSplit2 = str2.split("=");
                                String str3 = strArrSplit2[0];
                                String str4 = strArrSplit2.length > 1 ? strArrSplit2[1] : "";
                                // Keys not listed here are ignored, and a key that appears twice
                                // keeps its last value because put overwrites it.
                                if ("root.Brand.ProdNbr".equals(str3)) {
                                    jSONObject.put("model", str4);
                                }
                                if ("root.Properties.System.SerialNumber".equals(str3)) {
                                    jSONObject.put("serial", str4);
                                }
                                if ("root.Properties.Firmware.Version".equals(str3)) {
                                    jSONObject.put("firmware_version", str4);
                                }
                                if ("root.Properties.Firmware.BuildNumber".equals(str3)) {
                                    jSONObject.put("firmware_build", str4);
                                }
                                if ("root.Properties.Firmware.BuildDate".equals(str3)) {
                                    jSONObject.put("firmware_date", str4);
                                }
                                if ("root.Brand.ProdType".equals(str3)) {
                                    jSONObject.put("device_type", str4);
                                }
                                if ("root.System.BoaPort".equals(str3)) {
                                    jSONObject.put("http_port", str4);
                                }
                                if ("root.Network.RTSP.Port".equals(str3)) {
                                    jSONObject.put("rtsp_port", str4);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error the description gathered so far is still reported below.
                        e.toString();
                    }
                    // Reports authorized with the second flag true and the description, which
                    // always holds the manufacturer entry.
                    loginResultListener.onResult(true, true, jSONObject);
                    return;
                }
                // The flag set in start is cleared before the failure is reported.
                axisAuthenticator.device.rebooting = false;
                axisAuthenticator.handleResponse(loginResultListener, str);
                return;
            default:
                // Password update: a redirect page means the new password was accepted
                AxisAuthenticator axisAuthenticator2 = this.axisAuthenticator;
                if (!axisAuthenticator2.isSuccess(str)) {
                    axisAuthenticator2.handleResponse(axisAuthenticator2.callback, str);
                } else if (str.contains("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=/index.shtml\">") || str.contains("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=/admin/users.shtml\">")) {
                    axisAuthenticator2.loginAction.start();
                } else {
                    CameraDevice cameraDevice = axisAuthenticator2.device;
                    // Any other success page turns forceRefresh off and nulls the password, so the
                    // next prompt is the create-password dialog again.
                    cameraDevice.forceRefresh = false;
                    cameraDevice.password = null;
                    axisAuthenticator2.promptPassword();
                }
                return;
        }
    }
}
