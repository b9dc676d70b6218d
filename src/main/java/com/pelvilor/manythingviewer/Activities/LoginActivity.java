/*
 * Login screen whose LoginTask runs the sign-in sequence. onPreExecute shows a dialog, takes the
 * pending credentials from AccountManager and logs out. doInBackground runs register and then
 * login on the worker thread. onPostExecute picks one of four outcomes: a mapped server error, a
 * network error, a login error, or success. On success it stores the credentials and opens
 * ActivitySelectFunction. The activity supplies the CryptoHelper and the isActive flag that
 * onPostExecute reads.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.live.AppConfig;
import app.setup.DeviceSetup;
import app.pelvilor.util.PelvilorUtils;

public class LoginActivity extends ActivityPelvilorActivity {

    /**
     * LoginTask signs in with the pending credentials in the background and, on success,
     * saves them to the account preferences and opens ActivitySelectFunction.
     */
    public final class LoginTask extends AsyncTask<String, Void, String> {
        
        // store any login or system errors
        public boolean loginFailed = true;
        public boolean timedOut = true;
        
        public String username = "", password = "";
        
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            
            // Dialog 3 stays up until dismissDialog at the start of onPostExecute.
            showErrorDialog(3, "", "");
            
            AccountManager accountManager = AccountManager.instance;
            accountManager.loginType = 1;
            
            // The credentials come from lastWarning and pendingAction before logout runs, so they
            // are captured before any state is cleared.
            this.username = accountManager.lastWarning;
            this.password = accountManager.pendingAction;
            
            PelvilorUtils.logout(getApplicationContext());
            
        }
        
        @Override
        public final String doInBackground(String... none) {            
            
            AccountManager accountManager = AccountManager.instance;
            accountManager.email = this.username;
            accountManager.password = this.password;
            
            // login() is attempted only when register(false) returns true. Otherwise timedOut
            // stays true.
            this.loginFailed = !accountManager.register(false);
            if (!this.loginFailed) {
                this.timedOut = !accountManager.login();
            }

            // loadInstaller and tryLogin run only when both register and login succeeded.
            if (!this.timedOut) {
                accountManager.loadInstaller();
                AppConfig.INSTANCE.tryLogin();
            }
            
            return null;
            
        }
        
        @Override
        public final void onPostExecute(String resultString) {
            
            dismissDialog();
            
            // A register failure with a server message takes priority over the other outcomes.
            if (loginFailed && (AccountManager.instance.lastError != null)) {
                
                AnalyticsLogger.logPopupView("login_register_error_p");
                
                String errorMessage = AccountManager.instance.lastError;
                
                // Known server messages are matched case-insensitively and replaced with localized
                // text. Any other message is shown as received.
                if ("Sorry, unknown email/password".equalsIgnoreCase(errorMessage) == true){
                    
                    errorMessage = getResources().getString(R.string.unknown_email_password);
                    
                } else if ("Unknown username/password".equalsIgnoreCase(errorMessage) == true){
                    
                    errorMessage = getResources().getString(R.string.unknown_username_password);
                    
                } else if ("Unknown user/password".equalsIgnoreCase(errorMessage) == true){
                    
                    errorMessage = getResources().getString(R.string.unknown_user_password);
                    
                } else if ("Facebook id is different".equalsIgnoreCase(errorMessage) == true){
                    
                    errorMessage = getResources().getString(R.string.facebook_id_is_different);
                    
                } else if ("Not authenticated".equalsIgnoreCase(errorMessage) == true){
                    
                    errorMessage = getResources().getString(R.string.not_authenticated);
                    
                }
                
                showErrorDialog(0, "", errorMessage);
                
                // Cleared so the next attempt does not show a stale error.
                AccountManager.instance.lastError = null;
                
            } else if (loginFailed == true){
                
                AnalyticsLogger.logPopupView("login_register_timeout_p");
                showErrorDialog(0, "", PelvilorUtils.getTranslatedString(LoginActivity.this, R.string.network_problem_error_code));
                
            } else if (timedOut == true) {
                
                // A login failure shows the network error only when there is no lastErrorMessage.
                // Otherwise handleLoginError decides. Both are skipped unless isActive is true.
                if ((AccountManager.instance.lastErrorMessage == null) && isActive == true) {
                    
                    AnalyticsLogger.logPopupView("login_register_timeout_p");
                    showErrorDialog(0, "", PelvilorUtils.getTranslatedString(LoginActivity.this, R.string.network_problem_error_code));
                    
                } else if (isActive == true) {
                    
                    PelvilorUtils.handleLoginError(LoginActivity.this);
                    
                }
                
            } else {
                
                // Success path: the login flag, user and password are written to prefsEditor and
                // committed.
                AccountManager accountManager = AccountManager.instance;
                accountManager.prefsEditor.putString("isLoggedIn", "true");
                SharedPreferences.Editor editor = accountManager.prefsEditor;
                editor.commit();
                editor.putString("user", accountManager.email);
                editor.commit();
                // store the password encrypted when encryption is available
                if (CryptoHelper.keyStoreReady) {
                    editor.putString("password", passwordEncryptor.encrypt(accountManager.password));
                } else {
                    editor.putString("password", accountManager.password);
                }
                editor.commit();
                
                // log that we have a successful login
                AnalyticsLogger.logEvent("login", null);

                // Colours are applied before ActivitySelectFunction starts.
                accountManager.applyColours(getBaseContext());
                Intent intent = new Intent(LoginActivity.this, ActivitySelectFunction.class);
                startActivity(intent);
            }
        }
        
    }

    public static DeviceSetup deviceSetup;
    public static String pendingUser;

    public boolean isActive;
    /**
     * Created in onCreate, which runs before a LoginTask can reach its encrypted-password branch.
     */
    public CryptoHelper passwordEncryptor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.passwordEncryptor = new CryptoHelper(this);
        this.isActive = true;
    }
}
