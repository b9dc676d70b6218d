/*
 * Implements the sign-in screen. Field checks run on the UI thread, and then LoginTask registers
 * and logs in through the shared AccountManager on a background thread. onPreExecute copies the
 * typed email and password into fields that doInBackground then reads, so the views are never
 * touched off the UI thread. On success the credentials are saved to preferences, and the user
 * moves on to a screen chosen by whether the account has cameras. isActive follows
 * onResume/onPause and decides whether login-failure dialogs may appear.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

/**
 * This file implements the Log In page, where the user signs in with email and password;
 */
public class ActivityLogIn extends BaseActivity {
    public final static int DEFAULT_CODE = 0;

    /**
     * Snapshots of the input taken in onPreExecute and read in doInBackground.
     */
    public String password = null;
    public String email = null;
    public EditText usernameField;
    public EditText passwordField;

    public CryptoHelper passwordCipher;
    /**
     * True from onCreate or onResume until onPause; only the loginFailed branch of onPostExecute
     * checks it.
     */
    public boolean isActive = false;

    // Button handler for login button

    public void loginClick(View v) {
        AnalyticsLogger.logButtonClick("login_login_b");
        // Any connected network passes here; unlike the camera screen, Wi-Fi is not required.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (isNetworkAvailable) {
            // The checks run in order, and the first one that fails wins: e.g. "abc" with a
            // 10-character password fails the 4-character email rule, and the password is not
            // checked.
            if (usernameField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                AnalyticsLogger.logPopupView("login_missing_login_details_p");
                showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this, R.string.enter_both_email_password));

            }
            else if (!(usernameField.getText().length() >= 4)) {
                AnalyticsLogger.logPopupView("login_too_short_email_p");
                showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this, R.string.email_4_characters_length));
            }  else if (!(passwordField.getText().length() >= 8)) {
                AnalyticsLogger.logPopupView("login_too_short_password_p");
                showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this, R.string.password_8_characters_length));
            } else {
                // A new task is made for each click, since an AsyncTask can be executed only once.
                new LoginTask().execute();
            }
        }else {
            AnalyticsLogger.logPopupView("login_network_problem_p");
            showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this,R.string.network_problem_error_code));
        }

    }



    /**
     * User presses back button; the press is logged before going back.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("login_back_b");
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The orientation result is taken before super.onCreate; when it reports landscape, setup
        // stops right after super and no views are bound.
        boolean landscape = lockPortraitOrientation();

        super.onCreate(savedInstanceState);

        if (landscape) return;

        setContentView(R.layout.activity_login);
        AnalyticsLogger.logPageView("login_v");
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        TextView loginNoAccountButton    = (TextView) findViewById(R.id.textNoAccount);

        TextView loginRegisterButton    = (TextView) findViewById(R.id.textRegister);
        TextView loginForgetButton    = (TextView) findViewById(R.id.forgotPassword);

        Typeface mTypeface = PelvilorUtils.getTypefaceByIndex(0);
        loginForgetButton.setTypeface(mTypeface);
        loginNoAccountButton.setTypeface(mTypeface);
        loginRegisterButton.setTypeface(mTypeface);
        PelvilorUtils.underlineText(loginForgetButton);
        PelvilorUtils.underlineText(loginRegisterButton);
        // Created here and used in onPostExecute to encrypt the saved password.
        passwordCipher = new CryptoHelper(this);
        isActive = true;

        // Button handler for register button
        loginRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AnalyticsLogger.logButtonClick("login_register_here_b");
                Intent intent = new Intent(ActivityLogIn.this, ActivityRegister.class);
                startActivity(intent);
                // Finishing means going back from registration does not return to this screen.
                finish();
            }
        });


        loginForgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AnalyticsLogger.logButtonClick("login_forgotten_password_b");
                startActivity(new Intent(ActivityLogIn.this, ActivityWebScreens.class).putExtra("type", -1).putExtra("title", getString(R.string.forgotten_your_password)).putExtra("url",AppConfig.getInstance().getPasswordResetUrl()).putExtra("webViewType",2));
            }
        });
        AccountManager.instance.applyColours(getBaseContext());
        // The services object is attached to this activity once the view setup is complete.
        AppConfig.getServices().attach(this);
    }

    @Override
    public final synchronized void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        isActive = true;
    }


    /**
     * Function handles the show/hide password button with various icons
     * @param view  the source of the call, the button
     */
    public void showHidePassword(View view) {
        // The field is looked up again by the same id as passwordField.
        EditText password = (EditText) findViewById(R.id.password);
        int imageViewId;
        if (password != null) {
            imageViewId = view.getId();
            if (imageViewId == R.id.show_pass_btn) {
                // Compares against the shared masking instance: a masked field becomes plain text
                // and the icon changes to the "off" image, and the reverse happens otherwise.
                if (password.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    ((ImageView) view).setImageResource(R.drawable.ic_visibility_off);
                    //Show Password
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageResource(R.drawable.ic_visibility);
                    //Hide Password
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end of the text after the transformation changes.
                password.setSelection(password.getText().length());
            }

        }
    }

    public final class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * Both flags start as failures and become false only when their step succeeds.
         */
        public boolean connectionFailed = true;
        public boolean loginFailed = true;

        @Override
        public final String doInBackground(String... params) {
            // Runs off the UI thread and writes the snapshot into the AccountManager singleton,
            // which later steps read.
            AccountManager.instance.email = email;
            AccountManager.instance.password = password;
            // Steps are gated in a chain: login runs only if register(false) succeeded, and
            // loadInstaller and tryLogin run only after a successful login. A failed register
            // therefore leaves both flags true.
            connectionFailed = !AccountManager.instance.register(false);
            if(!connectionFailed) {
                loginFailed = !AccountManager.instance.login();
            }
            if (!loginFailed){
                AccountManager.instance.loadInstaller();
            }

            //clear session
            if (!loginFailed){
                app.live.AppConfig.INSTANCE.tryLogin();
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed by dismissDialog at the start of onPostExecute.
            showErrorDialog(3, "", "");
            // Set on the UI thread before the background work starts.
            AccountManager.instance.loginType = 1;

            // Read here because the EditTexts must be read on the UI thread, not in
            // doInBackground.
            email = usernameField.getText().toString();
            password = passwordField.getText().toString();
        }

        @Override
        public final void onPostExecute(String result) {
            dismissDialog();
            // The branches are checked in order: a connection failure with a server message comes
            // first, then one without a message, then a login failure, and success otherwise.
            if (connectionFailed && AccountManager.instance.lastError != null) {
                AnalyticsLogger.logPopupView("login_register_error_p");
                String errorMessage = AccountManager.instance.lastError;
                // Known server texts are matched without regard to case and replaced with local
                // strings, e.g. "unknown user/password" maps to R.string.unknown_user_password;
                // any other text is shown as sent.
                if ("Sorry, unknown email/password".equalsIgnoreCase(errorMessage)) {
                    errorMessage = getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(errorMessage)) {
                    errorMessage = getResources().getString(R.string.unknown_username_password);
                } else if ("Unknown user/password".equalsIgnoreCase(errorMessage)) {
                    errorMessage = getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(errorMessage)) {
                    errorMessage = getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(errorMessage)) {
                    errorMessage = getResources().getString(R.string.not_authenticated);
                }
                showErrorDialog(0,"",errorMessage);

                // Cleared so the message is not shown again on the next attempt.
                AccountManager.instance.lastError = null;
            } else if(connectionFailed) {
                AnalyticsLogger.logPopupView("login_register_timeout_p");
                showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this, R.string.network_problem_error_code));
            } else if(loginFailed){
                // No error message means a network-style dialog, and otherwise handleLoginError
                // runs; neither happens while the screen is paused.
                if (AccountManager.instance.lastErrorMessage == null && isActive) {
                    AnalyticsLogger.logPopupView("login_register_timeout_p");
                    showErrorDialog(0,"",PelvilorUtils.getTranslatedString(ActivityLogIn.this, R.string.network_problem_error_code));
                } else if (isActive) {
                    PelvilorUtils.handleLoginError(ActivityLogIn.this);
                }
            } else {

                // Each preference is committed separately before the next one is written.
                AccountManager.instance.prefsEditor.putString("isLoggedIn", "true");
                AccountManager.instance.prefsEditor.commit();
                AccountManager.instance.prefsEditor.putString("isLoggedInSSO", "false");
                AccountManager.instance.prefsEditor.commit();
                AccountManager.instance.prefsEditor.putString("user", AccountManager.instance.email);

                AccountManager.instance.prefsEditor.commit();

                // The password is encrypted with passwordCipher only when the key store is ready;
                // otherwise it is stored as entered.
                if (CryptoHelper.keyStoreReady) {

                    AccountManager.instance.prefsEditor.putString("password", passwordCipher.encrypt(AccountManager.instance.password));
                    AccountManager.instance.prefsEditor.commit();
                } else {

                    AccountManager.instance.prefsEditor.putString("password", AccountManager.instance.password);
                    AccountManager.instance.prefsEditor.commit();
                }
                AnalyticsLogger.logEvent("login", null);
                AccountManager.instance.applyColours(getBaseContext());
                // Users whose account has cameras go to ActivitySelectUser, and everyone else goes
                // to ActivitySelectFunction; this screen itself is not finished.
                if (AccountManager.instance.hasCameras()) {
                    Intent intent = new Intent(ActivityLogIn.this, ActivitySelectUser.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityLogIn.this, ActivitySelectFunction.class);
                    startActivity(intent);
                }
            }
        }
    }
}
