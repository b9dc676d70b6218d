/*
 * Registers a new account from the email and password fields and, when registration and the
 * following login succeed, saves the login state to shared preferences and opens
 * ActivitySelectFunction. loginClick checks connectivity and validates the input before starting
 * RegisterTask, which calls AccountManager.register and then login on a background thread and sets
 * the requestFailed and serverReachable flags that onPostExecute uses to choose an error dialog or
 * the success path. ConnectionCheckTask, started from onCreate, fetches the authenticator URL and
 * runs RegisterEmailRunnable on the UI thread when the reply contains "euwest". The resumed flag,
 * kept by onCreate, onResume and onPause, keeps login-error dialogs from being shown while the
 * activity is paused.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.core2.HttpUtil;
import app.ui.handlers.BaseActivity;
import app.header.HeaderBar;
import app.live.AppConfig;
import app.pelvilor.util.PelvilorUtils;

public class ActivityRegister extends BaseActivity {

    public static final int NO_ERROR_CODE = 0;

    public EditText emailInput;
    public EditText passwordInput;
    public TextView marketingText;
    public CheckBox marketingCheckBox;
    /**
     * serverReachable holds the inverse of AccountManager.login's result, so it is false after a
     * successful login. Both flags start true and keep their values from one attempt to the next.
     */
    public boolean serverReachable = true, resumed;
    public boolean requestFailed = true;
    public CryptoHelper encryptor;

    public final class ConnectionCheckTask extends AsyncTask< String, Void, String> {
        public final ActivityRegister activity = ActivityRegister.this;

        @Override
        public final String doInBackground(String... strings) {

            try {
                HttpUtil.Response serverCheck = HttpUtil.execute(AccountManager.instance.authenticatorUrl, "GET", null, null, null);
                // Any exception, including a failed request or a null body, is swallowed, so the
                // activity works the same whether or not the check succeeds.
                if (serverCheck.body.contains("euwest")) {
                    ActivityRegister.this.runOnUiThread(new RegisterEmailRunnable(this));

                }
            } catch (Exception e) {
                // the check is optional; failures are ignored
            }
            return null;
        }
    }


    public final class RegisterTask extends AsyncTask< String, Void, String> {


        @Override
        public final String doInBackground(String... strings) {

            AccountManager mngr = AccountManager.instance;
            mngr.email = emailInput.getText().toString();
            mngr.password = passwordInput.getText().toString();


            // Login is attempted only after registration succeeds. When registration fails,
            // serverReachable keeps its previous value, and that value decides whether tryLogin
            // runs below.
            requestFailed = !mngr.register(true);

            if (!requestFailed) {

                serverReachable = !mngr.login();
            }

            // Runs when the login call returned true, and also when registration failed while
            // serverReachable was already false from an earlier attempt.
            if (!serverReachable) AppConfig.INSTANCE.tryLogin();
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            dismissDialog();


            AccountManager mngr = AccountManager.instance;
            // A server-supplied message takes precedence, and it is cleared after display so that
            // a later attempt does not show it again.
            if (requestFailed && mngr.lastError != null) {
                AnalyticsLogger.logPopupView("register_register_error_p");
                showErrorDialog(0, "", mngr.lastError);
                mngr.lastError = null;
            }
            else {
                if (requestFailed) {
                    AnalyticsLogger.logPopupView("register_register_timeout_p");
                    showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.network_problem_error_code));
                } else if (serverReachable) {
                    String errorString = AccountManager.instance.lastErrorMessage;

                    if (errorString == null && resumed) {
                        AnalyticsLogger.logPopupView("register_register_timeout_p");
                        showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.network_problem_error_code));
                    } else if (resumed) {
                        PelvilorUtils.handleLoginError(ActivityRegister.this);
                    }
                } else {
                    // Success path: login returned true. The login flag, user email and password
                    // are stored, with a commit after each put, before the next screen opens.
                    AccountManager accountManager = AccountManager.instance;
                    SharedPreferences.Editor prefs = accountManager.prefsEditor;
                    prefs.putString("isLoggedIn", "true");
                    prefs.commit();

                    prefs.putString("user", accountManager.email);
                    prefs.commit();


                    // The password passes through CryptoHelper.encrypt only when the key store
                    // reports ready.
                    if(CryptoHelper.keyStoreReady) {
                        prefs.putString("password", encryptor.encrypt(accountManager.password));
                    } else {
                        prefs.putString("password", accountManager.password);

                    }
                    prefs.commit();

                    Intent intent=new Intent(ActivityRegister.this, ActivitySelectFunction.class);
                    startActivity(intent);
                }
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            showErrorDialog(3, "", "");
            AccountManager accountManager = AccountManager.instance;
            // The login type is set on the UI thread before doInBackground calls register and
            // login.
            accountManager.loginType = 1;
        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("register_back_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean ignore = lockPortraitOrientation();

        super.onCreate(savedInstanceState);
        if(ignore) return;
        setStatusBarColorHex(this.getResources().getString(R.color.pelvilor_blue));
        setContentView(R.layout.activity_register);

        AnalyticsLogger.logPageView("register_v");

        emailInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);

        TextView alreadyRegistered = (TextView) findViewById(R.id.textAlreadyRegistered);
        TextView login = (TextView) findViewById(R.id.textLogin);
        marketingCheckBox = (CheckBox) findViewById(R.id.marketingEmailsTickbox);
        marketingText = (TextView) findViewById(R.id.marketingEmailsText);
        marketingCheckBox.setVisibility(View.INVISIBLE);
        marketingText.setVisibility(View.INVISIBLE);
        // The marketing checkbox and its text start hidden and empty, so tickboxTicked fires only
        // if something else shows them.
        marketingText.setText("");

        Typeface bodyFont = PelvilorUtils.getTypefaceByIndex(1);
        alreadyRegistered.setTypeface(bodyFont);
        login.setTypeface(bodyFont);

        // The link text is wrapped in a full-length UnderlineSpan so that it is drawn underlined.
        String text = (String) login.getText();
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        login.setText(content);


        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        header.setBackgroundColor(getResources().getColor(R.color.pelvilor_blue));
        encryptor = new CryptoHelper(this);

        // Set here as well as in onResume, so a result that arrives right after creation is still
        // treated as foreground.
        resumed = true;

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("register_login_here_b");
                Intent intent =new Intent(ActivityRegister.this, ActivityLogIn.class);
                startActivity(intent);
                finish();
            }
        });

        new ConnectionCheckTask().execute();
    }

    /**
     * Reports only the first failed rule, in this order: no active network, an empty field, an
     * email under 4 characters, then a password under 8. For example, "abc" with a valid password
     * gets the email-length message and no request is sent.
     */
    public void loginClick(View view) {
        AnalyticsLogger.logButtonClick("register_register_b");
        boolean connected = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            connected = true;
        }

        if (connected){
            if (!emailInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("")){
                if (emailInput.getText().length() < 4){
                    AnalyticsLogger.logPopupView("register_short_email_p");
                    showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.email_4_characters_length));
                }
                else{
                    if (passwordInput.getText().length() < 8) {
                        AnalyticsLogger.logPopupView("register_short_password_p");
                        showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.password_8_characters_length));
                    } else
                        new RegisterTask().execute();

                }
            }
            else{
                AnalyticsLogger.logPopupView("register_missing_register_dtls_p");
                showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.enter_both_email_password));
            }



        } else {
            AnalyticsLogger.logPopupView("register_network_problem_p");
            showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityRegister.this, R.string.network_problem_error_code));
        }
    }

    public void tickboxTicked(View view){
        AccountManager accountManager = AccountManager.instance;

        // This relies on the value being 0 or 1, since any other value, for example 2, would
        // become -1.
        accountManager.marketingPreference = 1 - accountManager.marketingPreference; //flips between one and zero ie: 1 - 0 = 1. 1 - 1 = 0
    }

    @Override
    public final synchronized void onPause() {
        super.onPause();
        // Cleared so that RegisterTask.onPostExecute shows no login-error dialog while the
        // activity is not in the foreground.
        resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

}
