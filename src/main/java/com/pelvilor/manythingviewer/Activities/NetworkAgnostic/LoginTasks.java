/*
 * Runs the sign-in started from the install flow as an AsyncTask around the shared AccountManager
 * singleton. onPreExecute shows a dialog, takes the pending credentials and logs out.
 * doInBackground registers and then logs in on a worker thread, recording the outcome in two
 * flags. onPostExecute, back on the UI thread, dismisses the dialog and then either shows a mapped
 * error or saves the credentials and opens the function selection screen. AsyncTask runs
 * onPostExecute only after doInBackground returns, so the flags are final by then.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;

import app.live.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public final class LoginTasks {

    public static final int DEFAULT_ERROR_CODE = 0x0;

    /**
     * Create a new instance for each run, since an AsyncTask instance can be executed only once.
     */
    public static final class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Both flags start true, so a skipped step counts as failed. loggedIn ends up true when
         * login() returned false, and the success path is the final else branch.
         */
        public boolean authFailed = true;
        public boolean loggedIn = true;
        public String username = "";
        public String password = "";
        public final BaseActivity activity;
        public final CryptoHelper passwordCipher;


        public LoginTask(BaseActivity baseActivity) {
            activity = baseActivity;
            passwordCipher = new CryptoHelper(activity);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissDialog in onPostExecute, so the dialog stays up for the whole
            // background run.
            activity.showErrorDialog(3, "", "");
            AccountManager accountManager = AccountManager.instance;
            accountManager.loginType = 1;
            // Credentials come from the lastWarning and pendingAction fields as they stand, read
            // on the UI thread before the worker starts.
            username = accountManager.lastWarning;
            password = accountManager.pendingAction;
            // Clears the previous session so the register and login below start from a logged-out
            // state.
            PelvilorUtils.logout(activity.getApplicationContext());
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final String doInBackground(String... noPams) {
            AccountManager accountManager = AccountManager.instance;
            accountManager.email = username;
            accountManager.password = password;
            // Login is tried only if register returned true; otherwise loggedIn keeps its initial
            // true.
            authFailed = !accountManager.register(false);
            if (!authFailed) {
                loggedIn = !accountManager.login();
            }
            // Example: register returns true, so authFailed is false; login returns true, so
            // loggedIn is false. loadInstaller and tryLogin then both run, and onPostExecute takes
            // the success branch.
            if (!loggedIn) {
                accountManager.loadInstaller();
            }
            if (!loggedIn) {
                AppConfig.INSTANCE.tryLogin();
            }
            return null;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final void onPostExecute(String result) {
            activity.dismissDialog();
            // Branch order matters: a server message wins over the generic network error, and the
            // loggedIn case is checked only after auth has passed.
            if (authFailed &&
                    AccountManager.instance.lastError != null) {
                AnalyticsLogger.logPopupView("login_register_error_p");
                String err = AccountManager.instance.lastError;

                // Known server messages are swapped for localized strings by case-insensitive
                // match. Any other text is shown as received.
                if ("Sorry, unknown email/password".equalsIgnoreCase(err)) {
                    err = activity.getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(err)) {
                    err = activity.getResources().getString(R.string.unknown_username_password);
                } else if ("Unknown user/password".equalsIgnoreCase(err)) {
                    err = activity.getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(err)) {
                    err = activity.getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(err)) {
                    err = activity.getResources().getString(R.string.not_authenticated);
                }
                activity.showErrorDialog(DEFAULT_ERROR_CODE, "", err);
                // Cleared so that a later run does not show a stale message.
                AccountManager.instance.lastError = null;
            } else if (authFailed) {
                AnalyticsLogger.logPopupView("login_register_timeout_p");
                String err = PelvilorUtils.getTranslatedString(activity, R.string.network_problem_error_code);
                activity.showErrorDialog(DEFAULT_ERROR_CODE, "", err);
            } else if (loggedIn) {
                // When lastErrorMessage is set, no dialog is shown in this branch.
                if (AccountManager.instance.lastErrorMessage == null) {
                    int errorType = DEFAULT_ERROR_CODE;
                    AnalyticsLogger.logPopupView("login_register_timeout_p");
                    String err = PelvilorUtils.getTranslatedString(activity, R.string.network_problem_error_code);
                    activity.showErrorDialog(errorType, "", err);
                }
            } else {
                AccountManager accountManager = AccountManager.instance;
                // Each put is followed by commit, so the flag, the user and the password are
                // written synchronously and in that order.
                accountManager.prefsEditor.putString("isLoggedIn", "true");
                SharedPreferences.Editor editor = accountManager.prefsEditor;
                editor.commit();
                editor.putString("user", accountManager.email);
                editor.commit();
                if (CryptoHelper.keyStoreReady) {
                    editor.putString("password", passwordCipher.encrypt(accountManager.password));
                } else {
                    editor.putString("password", accountManager.password);
                }
                editor.commit();
                // Login was successful so we track the event
                AnalyticsLogger.logEvent("login", null);
                // Applies the account's colours before the next screen starts, so that screen
                // opens with them.
                accountManager.applyColours(activity.getBaseContext());
                Intent intent = new Intent(activity, ActivitySelectFunction.class);
                activity.startActivity(intent);
            }

        }
    }
}
