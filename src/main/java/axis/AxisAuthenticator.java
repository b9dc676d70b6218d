/*
 * Logs into a camera over HTTP and runs its password dialogs. loginAction.start flags the device,
 * tells an ImmediateCallback listener that probing began, and requests the brand, properties,
 * network and system parameters. ParamResponseHandler turns the reply into a device description or
 * passes failures to handleResponse, which reports to the listener and calls promptPassword after
 * a 401. promptPassword uses the device's forceRefresh flag to choose between a login dialog,
 * which retries start with the typed password, and a create-password dialog, which sends the new
 * password to the camera.
 */
package axis;

import android.net.Uri;
import android.widget.EditText;

import com.pelvilor.manythingviewer.R;

import app.login.ImmediateCallback;
import app.login.LoginResultListener;

import app.camera3.CameraDevice;
import app.camera3.ProbeSession;

import app.core2.InfoDialogFragment;

import app.devicesetup.HttpClient;

import app.dispatch.CallbackAdapter;

import app.pelvilor.util.PelvilorUtils;

import app.ui.handlers.BaseActivity;

public final class AxisAuthenticator extends ProbeSession {
    /**
     * Receives the result of each step; if it is an ImmediateCallback, it also hears when probing
     * starts.
     */
    public final LoginResultListener callback;
    public final LoginAction loginAction;
    /**
     * Selects the too-weak message in the create-password dialog.
     */
    public boolean passwordTooWeak;

    public final class LoginAction {
        // Marks the device as logging in and asks it for its parameter list
        public final void start() {
            AxisAuthenticator axisAuthenticator = AxisAuthenticator.this;
            CameraDevice cameraDevice2 = axisAuthenticator.device;
            // Setting forceRefresh here makes any later promptPassword show the login dialog
            // rather than the create-password one; the response handler clears rebooting again
            // when this request fails.
            cameraDevice2.forceRefresh = true;
            cameraDevice2.rebooting = true;
            LoginResultListener loginResultListener2 = axisAuthenticator.callback;
            if (loginResultListener2 instanceof ImmediateCallback) {
                ((ImmediateCallback) loginResultListener2).onProbeStarted();
            }
            // A handler in state 0 parses the reply as the parameter list.
            axisAuthenticator.newRequest().sendRequest("GET", "/axis-cgi/param.cgi?action=list&group=Brand,Properties,Network,System", null, null, new ParamResponseHandler(axisAuthenticator, 0));
        }
    }

    public AxisAuthenticator(BaseActivity baseActivity, CameraDevice cameraDevice, LoginResultListener loginResultListener) {
        super(baseActivity, cameraDevice, null);
        this.passwordTooWeak = false;
        this.loginAction = new LoginAction();
        this.callback = loginResultListener;
    }

    public final HttpClient newRequest() {
        HttpClient httpClient = new HttpClient(this.device);
        // Each request gets a fresh client for this device that uses HTTP/1.0 and a timeout of
        // 2000.
        httpClient.httpVersion = "HTTP/1.0";
        httpClient.timeout = 2000;
        return httpClient;
    }

    // Reports a failed response and asks for a password when the camera rejected the credentials
    public final void handleResponse(LoginResultListener loginResultListener, String str) {
        boolean booleanValue;
        // A null or empty reply reports not authorized with no description, and no password prompt
        // follows.
        if (str == null || str.isEmpty()) {
            loginResultListener.onResult(false, false, null);
            return;
        }
        // A reply counts as authorized unless it contains "401 Unauthorized", and the second flag
        // is false only when the body has both subStatusCode and notActivated. For example, a "401
        // Unauthorized" reply gives (false, true) and then a password prompt.
        boolean authorized = !str.contains("401 Unauthorized");
        if (str.contains("subStatusCode") && str.contains("notActivated")) {
            booleanValue = false;
        } else {
            booleanValue = true;
        }
        loginResultListener.onResult(authorized, booleanValue, null);
        if (authorized) {
            return;
        }
        promptPassword();
    }

    public final void promptPassword() {
        CameraDevice cameraDevice = this.device;
        // With forceRefresh set, the dialog asks the user to log in with the please-enter-password
        // text. Otherwise it asks the user to set a password, using the too-weak text when
        // passwordTooWeak is set and the new-camera text when it is not. Any %s in the message
        // becomes the model name, and the dialog kind is 21 or 20 to match.
        String translatedString = PelvilorUtils.getTranslatedString(this.context, cameraDevice.forceRefresh ? R.string.login_required : R.string.set_camera_password);
        BaseActivity baseActivity = this.context;
        int i = R.string.please_enter_password;
        if (!cameraDevice.forceRefresh) {
            i = this.passwordTooWeak ? R.string.password_too_weak : R.string.create_password_new_cameras;
        }
        String translatedString2 = PelvilorUtils.getTranslatedString(baseActivity, i);
        baseActivity.showDialog(translatedString, translatedString2.replace("%s", cameraDevice.modelName), cameraDevice.forceRefresh ? 21 : 20, new InfoDialogFragment.DialogListener() {
            @Override // app.core2.InfoDialogFragment.DialogListener
            public final void onClosed(int i2) {
                // The flag is read when the dialog closes, so it reflects the device's state at
                // the moment the user answers.
                boolean z2 = AxisAuthenticator.this.device.forceRefresh;
                CameraDevice cameraDevice2 = AxisAuthenticator.this.device;
                BaseActivity baseActivity2 = AxisAuthenticator.this.context;
                LoginResultListener loginResultListener = AxisAuthenticator.this.callback;
                if (!z2) {
                    String string = ((EditText) baseActivity2.dialog.contentView.findViewById(R.id.passwordEditText)).getText().toString();
                    // Create-password path: an empty password or choice 0 cancels. Choice 1 stores
                    // root with the password and sends the password to the camera, and any other
                    // choice cancels.
                    if (!string.isEmpty() && i2 != 0) {
                        AxisAuthenticator axisAuthenticator = AxisAuthenticator.this;
                        if (i2 == 1) {
                            cameraDevice2.username = "root";
                            cameraDevice2.password = string;
                            if (cameraDevice2.password == "") {
                                axisAuthenticator.promptPassword();
                                return;
                            } else {
                                // Uri.encode escapes the password, so characters such as & or
                                // spaces cannot break the query string.
                                axisAuthenticator.newRequest().sendRequest("GET", String.format("/axis-cgi/pwdroot/pwdroot.cgi?action=update&user=root&pwd=%s", Uri.encode(string)), null, null, new CallbackAdapter(8, axisAuthenticator));
                                return;
                            }
                        }
                        if (loginResultListener != null) {
                            loginResultListener.onCancelled();
                            return;
                        }
                        return;
                    }
                    if (loginResultListener != null) {
                        loginResultListener.onCancelled();
                        return;
                    }
                    return;
                }
                String string2 = ((EditText) baseActivity2.dialog.contentView.findViewById(R.id.passwordEditText)).getText().toString();
                // Login path: choice 1 stores root with the typed password, even an empty one, and
                // starts the login again; 0 or any other choice cancels.
                if (i2 == 0) {
                    if (loginResultListener != null) {
                        loginResultListener.onCancelled();
                    }
                } else if (i2 == 1) {
                    cameraDevice2.username = "root";
                    cameraDevice2.password = string2;
                    AxisAuthenticator.this.loginAction.start();
                } else if (loginResultListener != null) {
                    loginResultListener.onCancelled();
                }
            }

            @Override // app.core2.InfoDialogFragment.DialogListener
            public final void onShown() {
            }
        });
    }

    public final boolean isSuccess(String str) {
        // A reply counts as success only when it contains "200 OK" somewhere, for example in its
        // status line.
        return str != null && !str.isEmpty() && str.contains("200 OK");
    }
}
