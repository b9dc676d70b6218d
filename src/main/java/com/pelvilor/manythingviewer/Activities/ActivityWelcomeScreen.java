/*
 * Runs the app's first screen, which offers three ways in: a demo login with saved credentials, a
 * jump to the separate login screen, and a single sign-on flow. The demo path runs LoginTask,
 * which registers and logs in through AccountManager.instance, stores the session in shared
 * preferences and opens ActivitySelectUser. The sign-on path chains OAuthUrlTask, a web screen
 * started for a result, onActivityResult, TokenExchangeTask and SsoLoginTask. The activity's
 * codeVerifier field carries the secret from the first task to the third. Every task opens a
 * dialog in onPreExecute and closes it with dismissDialog in onPostExecute before showing its
 * outcome.
 */
package com.pelvilor.manythingviewer.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import services.AppServices;
import config.AppConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityWelcomeScreen extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Set only at the end of a full onCreate. LoginTask.onPostExecute checks it in its
     * failed-login branch, so an activity whose onCreate returned early shows no dialog for that
     * case.
     */
    public boolean initialized;
    /**
     * Written by OAuthUrlTask.onPreExecute and read later by TokenExchangeTask, so it must outlive
     * the web screen in between. It stays null below API 26 or when generation throws before it is
     * assigned.
     */
    public String codeVerifier;
    /**
     * Created in onCreate and used by LoginTask to encrypt the password before it is saved, so it
     * is null if onCreate returned early.
     */
    public CryptoHelper passwordCipher;
    /**
     * Holds a single entry, filled in onCreate and passed to both hasPermissions and
     * requestPermissions.
     */
    public final String[] permissions = new String[1];

    /**
     * Demo mode is started through the services object even when offline; only the login with the
     * saved demo credentials is skipped, and an error dialog is shown instead.
     */
    public void demo(View view) {
        AnalyticsLogger.logButtonClick("welcome_demo_b");
        ((AppServices) AppConfig.getServices()).startDemo();
        if (isNetworkAvailable()) {
            new LoginTask().execute();
        } else {
            AnalyticsLogger.logPopupView("login_network_problem_p");
            showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code));
        }
    }

    public void logIn(View view) {
        AnalyticsLogger.logButtonClick("welcome_login_b");
        startActivity(new Intent(this, ActivityLogIn.class));
    }

    /**
     * Starts the sign-on chain. Any exception from creating or starting the task is dropped, so
     * the button then does nothing visible.
     */
    public void microsoftButton(View view) {
        AnalyticsLogger.logButtonClick("sso_microsoft_b");
        try {
            new OAuthUrlTask().execute();
        } catch (Exception e) {
        }
    }

    /**
     * There is no active network at all when getActiveNetworkInfo gives null, so that check must
     * come before isConnected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            Uri uri = Uri.parse(data.getExtras().getString("url"));
            String authority = uri.getAuthority();
            String path = uri.getPath();
            String scheme = uri.getScheme();
            String authorizationCode = uri.getQueryParameter("code");
            // Joins scheme + "://" + authority + path, which drops the query string.
            // TokenExchangeTask thus gets the callback address and the code as separate values.
            String redirectUri = scheme + "://" + authority + path;
            new TokenExchangeTask( redirectUri, authorizationCode).execute();
        }

    }

    /**
     * Left empty, so pressing back on this screen does nothing.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // lockPortraitOrientation runs before super.onCreate. When it returns true, setup stops
        // right after super.onCreate, leaving the layout unset, initialized false and
        // passwordCipher null.
        boolean locked = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (locked) {
            return;
        }
        this.setContentView(R.layout.activity_welcome_screen);
        this.permissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
        AnalyticsLogger.logPageView("welcome_v");
        TextView loginText = findViewById(R.id.login);
        TextView demoText = findViewById(R.id.demo);
        TextView appVersion = findViewById(R.id.versionTextIntro);
        RelativeLayout microsoftLayout = findViewById(R.id.microsoftHolder);
        // The sign-on holder is hidden below API 26 because OAuthUrlTask only builds its verifier
        // and challenge on API 26 and above, where SecureRandom.getInstanceStrong and
        // java.util.Base64 exist.
        if (Build.VERSION.SDK_INT < 26) {
            microsoftLayout.setVisibility(View.GONE);
        }

        if (loginText != null) {
            loginText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        }

        if (demoText != null) {
            demoText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        }

        AccountManager.instance.applyColours(this.getBaseContext());
        AppConfig.getServices().attach(this);
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > 20) {
            Window window = this.getWindow();
            window.clearFlags(67108864);
            window.addFlags(-2147483648);
            window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
        }

        // The optional "msg" extra selects a dialog: "timeout" and "connection" both show the
        // network error, and "unknown" shows the different-user alert. Any other value, or no
        // extra, shows nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String msg = extras.getString("msg");
            if (msg != null && msg.equals("timeout")) {
                AnalyticsLogger.logPopupView("welcome_timeout_p");
                this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code));
            } else if (msg != null && msg.equals("unknown")) {
                AnalyticsLogger.logPopupView("welcome_unknown_user_p");
                this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.alert_for_different_user));
            } else if (msg != null && msg.equals("connection")) {
                AnalyticsLogger.logPopupView("welcome_network_problem_p");
                this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code));
            }
        }
        // The stored value is " a(996)" with its leading space. commit writes it synchronously
        // before the screen continues.
        String CURRENT_BUILD = " a(" + 996 + ")";
        AccountManager.instance.prefsEditor.putString("currentBuild", CURRENT_BUILD);
        AccountManager.instance.prefsEditor.commit();
        // The notification permission exists only from API 33, so it is requested separately with
        // request code 1; the storage permission below uses request code 0.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != 0) {
                ActivityCompat.requestPermissions(ActivityWelcomeScreen.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
        // Storage permission is requested at runtime only from API 23, and only when
        // hasPermissions reports it missing.
        if (!PelvilorUtils.hasPermissions(this, permissions) && currentApiVersion >= 23) {
            ActivityCompat.requestPermissions(ActivityWelcomeScreen.this, this.permissions, 0);
        }

        // Created after every earlier step, so initialized becomes true only once the cipher
        // exists.
        this.passwordCipher = new CryptoHelper(this);
        this.initialized = true;
        appVersion.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        appVersion.setTextColor(Color.parseColor("#999999"));
        appVersion.setText("12.5.5 a(996)");
    }

    /**
     * Formats the intro video resource with AppConfig.videoHost as its argument and hands the
     * address to ActivityVideoPlayer. When offline, only the network error dialog appears.
     */
    public void playIntro(View view) {
        if (isNetworkAvailable()) {
            startActivity((new Intent(this, ActivityVideoPlayer.class)).putExtra("url", this.getString(R.string.intro_video_url, AppConfig.videoHost)));
        } else {
            showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code));
        }

    }

    /**
     * Works like playIntro but uses the tutorial video resource.
     */
    public void playTutorial(View view) {
        if (isNetworkAvailable()) {
            startActivity((new Intent(this, ActivityVideoPlayer.class)).putExtra("url", this.getString(R.string.tutorial_video_url, AppConfig.videoHost)));
        } else {
            showErrorDialog(0, "", PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code));
        }

    }

    public void registerOnClick(View view) {
        startActivity(new Intent(this, ActivityRegister.class));
    }

    /**
     * Logs in with the saved credentials for the demo path. The UI-thread step reads the
     * credentials, and the background step copies them into AccountManager through the username
     * and password fields.
     */
    public final class LoginTask extends AsyncTask<String, Object, Object> {
        public String username;
        public String password;
        /**
         * Both flags start true. timedOut is cleared when register succeeds, and failed only when
         * login then succeeds, so a failed register leaves both true and login is never tried.
         */
        public boolean timedOut = true;
        public boolean failed = true;

        public LoginTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showErrorDialog(3, "", "");
            AccountManager accountManager = AccountManager.instance;
            // loginType is set before doInBackground runs, so AccountManager already holds it when
            // register and login are called.
            accountManager.loginType = 1;
            this.username = AppConfig.getServices().getSavedUsername();
            this.password = AppConfig.getServices().getSavedPassword();
        }

        @Override
        protected Object doInBackground(String... objects) {
            AccountManager accountManager = AccountManager.instance;
            accountManager.email = this.username;
            accountManager.password = this.password;
            // register(false) runs first. A false result is treated as a timeout and skips login.
            this.timedOut = !accountManager.register(false);
            if (!this.timedOut) {
                this.failed = !accountManager.login();
            }

            // loadInstaller and tryLogin run only after a successful login; if register or login
            // failed, failed is still true and both are skipped.
            if (!this.failed) {
                accountManager.loadInstaller();
            }

            if (!this.failed) {
                app.live.AppConfig.INSTANCE.tryLogin();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            ActivityWelcomeScreen.this.dismissDialog();
            // A timeout that carries lastError shows that message. Five known server texts are
            // compared ignoring case and replaced with translated strings, and any other text is
            // shown as received. For example, "NOT AUTHENTICATED" becomes
            // R.string.not_authenticated.
            if (this.timedOut && AccountManager.instance.lastError != null) {
                AnalyticsLogger.logPopupView("login_register_error_p");
                String error = AccountManager.instance.lastError;
                if ("Sorry, unknown email/password".equalsIgnoreCase(error)) {
                    error = ActivityWelcomeScreen.this.getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(error)) {
                    error = ActivityWelcomeScreen.this.getResources().getString(R.string.unknown_username_password);
                } else if ("Unknown user/password".equalsIgnoreCase(error)) {
                    error = ActivityWelcomeScreen.this.getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(error)) {
                    error = ActivityWelcomeScreen.this.getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(error)) {
                    error = ActivityWelcomeScreen.this.getResources().getString(R.string.not_authenticated);
                }

                ActivityWelcomeScreen.this.showErrorDialog(0, "", error);
                // Cleared after showing, so a later attempt does not reuse the same message.
                AccountManager.instance.lastError = null;
            } else {

                // A timeout without lastError shows the general network error.
                if (this.timedOut) {
                    AnalyticsLogger.logPopupView("login_register_timeout_p");
                    ActivityWelcomeScreen.this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code));
                } else if (this.failed) {
                    // A failed login with no lastErrorMessage is reported as a network problem;
                    // otherwise handleLoginError deals with it. Both are skipped when initialized
                    // is false.
                    if (AccountManager.instance.lastErrorMessage == null && ActivityWelcomeScreen.this.initialized) {
                        AnalyticsLogger.logPopupView("login_register_timeout_p");
                        ActivityWelcomeScreen.this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.network_problem_error_code));
                    } else {
                        if (ActivityWelcomeScreen.this.initialized) {
                            ActivityWelcomeScreen screen = ActivityWelcomeScreen.this;
                            PelvilorUtils.handleLoginError(screen);
                        }
                    }
                } else {
                    AccountManager accountManager = AccountManager.instance;
                    // Each put is followed by commit, so "isLoggedIn" and "user" are already
                    // written before the password step.
                    accountManager.prefsEditor.putString("isLoggedIn", "true");
                    SharedPreferences.Editor prefsEditor = accountManager.prefsEditor;
                    prefsEditor.commit();
                    prefsEditor.putString("user", accountManager.email);
                    prefsEditor.commit();
                    // The password goes through passwordCipher only when
                    // CryptoHelper.keyStoreReady is set.
                    if (CryptoHelper.keyStoreReady) {
                        prefsEditor.putString("password", ActivityWelcomeScreen.this.passwordCipher.encrypt(accountManager.password));
                    } else {
                        prefsEditor.putString("password", accountManager.password);
                    }

                    prefsEditor.commit();
                    AnalyticsLogger.logEvent("login",null);
                    // Colours are reapplied for the logged-in account before ActivitySelectUser
                    // opens.
                    accountManager.applyColours(ActivityWelcomeScreen.this.getBaseContext());
                    ActivityWelcomeScreen.this.startActivity(new Intent(ActivityWelcomeScreen.this, ActivitySelectUser.class));
                }

            }
        }
    }
    /**
     * Asks the server for a sign-on address, sending a challenge derived from a fresh
     * codeVerifier. onPostExecute then opens that address in ActivityWebScreens for a result.
     */
    public final class OAuthUrlTask extends AsyncTask<String, Object, Object> {
        public String location;
        public String codeChallenge;

        public OAuthUrlTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showErrorDialog(3, "", "");

            try {
                // 32 random bytes give 44 Base64 characters, the last being '=' padding.
                // substring(0, 43) drops that padding, and swapping '/' for '_' and '+' for '-'
                // makes the verifier URL-safe.
                byte[] randomBytes = new byte[32];
                // Below API 26 nothing is generated, so codeVerifier keeps its previous value and
                // codeChallenge stays null.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    SecureRandom random = SecureRandom.getInstanceStrong();
                    random.nextBytes(randomBytes);
                    byte[] base64RandomBytes = Base64.getEncoder().encode(randomBytes);
                    codeVerifier = new String(base64RandomBytes);
                    codeVerifier = codeVerifier.substring(0, 43);
                    codeVerifier = codeVerifier.replace("/", "_");
                    codeVerifier = codeVerifier.replace("+", "-");
                    String hash = null;

                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] hashbytes = digest.digest(codeVerifier.getBytes(StandardCharsets.UTF_8));
                        // The SHA-256 digest is 32 bytes. "%064x" on a non-negative BigInteger
                        // gives exactly 64 hex digits and keeps leading zeros. If SHA-256 is
                        // missing, hash stays null, the length call below throws and the outer
                        // catch leaves codeChallenge null.
                        hash = String.format("%064x", new BigInteger(1, hashbytes));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    codeChallenge = hash;
                    int len = codeChallenge.length();
                    byte[] data = new byte[len / 2];
                    // Turns the 64 hex digits back into the 32 digest bytes, two digits per byte.
                    // For example, "a1" becomes (10 << 4) + 1 = 161, stored as byte -95.
                    for(int i = 0; i < len; i += 2) {
                        data[i / 2] = (byte) ((Character.digit(codeChallenge.charAt(i), 16) << 4)
                                + Character.digit(codeChallenge.charAt(i+1), 16));
                    }
                    hash = new String(Base64.getEncoder().encode(data));
                    codeChallenge = hash;
                    // Base64 of 32 bytes is again 44 characters with one '=', so the same trim and
                    // character swap yield a 43-character challenge.
                    codeChallenge = codeChallenge.substring(0, 43);
                    codeChallenge = codeChallenge.replace("/", "_");
                    codeChallenge = codeChallenge.replace("+", "-");
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected Object doInBackground(String... objects) {
            try {
                // Any failure here, including a missing "location" key, leaves location null,
                // which onPostExecute reports as an unknown error.
                JSONObject responseObj = AccountManager.instance.startSsoLogin(codeChallenge);
                location = responseObj.getString("location");
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            ActivityWelcomeScreen.this.dismissDialog();
            if (this.location == null) {
                showErrorDialog(0, PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.sorry), PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.unknown_error));
                return;
            }
            Intent intent = new Intent(ActivityWelcomeScreen.this, ActivityWebScreens.class).putExtra("type", -1).putExtra("title", ActivityWelcomeScreen.this.getString(R.string.log_in)).putExtra("url", this.location).putExtra("webViewType", 1);
            // Uses request code 1. The web screen's result comes back to onActivityResult, which
            // continues with TokenExchangeTask.
            ActivityWelcomeScreen.this.startActivityForResult(intent, 1);
        }
    }

    /**
     * Trades the authorization code, the callback address and codeVerifier for an id token and a
     * refresh token, then hands both to SsoLoginTask.
     */
    public final class TokenExchangeTask extends AsyncTask<String, Object, Object> {
        public final String callbackUrl;
        public String idToken;
        public final String authCode;
        public String refreshToken;

        public TokenExchangeTask(String callbackUrl, String authCode) {
            this.callbackUrl = callbackUrl;
            this.authCode = authCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showErrorDialog(3, "", "");
        }

        @Override
        protected Object doInBackground(String... objects) {
            try {
                // codeVerifier is the value OAuthUrlTask stored on this activity instance.
                JSONObject responseObj = AccountManager.instance.completeSsoLogin(callbackUrl, codeVerifier,authCode);
                // If either key is missing, getString throws. idToken may then already be set
                // while refreshToken stays null.
                idToken = responseObj.getString("id_token");
                refreshToken = responseObj.getString("refresh_token");
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissDialog();
            // SsoLoginTask starts even when the exchange failed, so null tokens can reach
            // ssoRefreshLogin, and its status decides the message.
            new SsoLoginTask(idToken,refreshToken).execute();
        }
    }

    /**
     * Logs in with the tokens and routes by HTTP status: 200 opens the next screen, and 404 and
     * 409 get their own messages. Anything else, including the 0 left by an exception, shows an
     * unknown error.
     */
    public final class SsoLoginTask extends AsyncTask<String, Object, Object> {
        public final String refreshToken;
        public final String idToken;
        /**
         * Stays 0 when ssoRefreshLogin throws, which onPostExecute treats as an unknown error.
         */
        public int statusCode;

        public SsoLoginTask(String idToken, String refreshToken) {
            this.idToken = idToken;
            this.refreshToken = refreshToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showErrorDialog(3, "", "");
        }

        @Override
        protected Object doInBackground(String... objects) {
            try {
                statusCode = AccountManager.instance.ssoRefreshLogin(idToken,refreshToken);
                /* Retry once when the server answers with a temporary redirect */
                if (statusCode == 307) {
                    statusCode = AccountManager.instance.ssoRefreshLogin(idToken,refreshToken);
                }
                // loadInstaller runs in the background, and only on success, before onPostExecute
                // opens the next screen.
                if (statusCode == 200) {
                    AccountManager.instance.loadInstaller();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissDialog();
            if (statusCode == 200) {
                AccountManager accountManager = AccountManager.instance;
                // Besides "isLoggedIn" and "user", this path also stores "isLoggedInSSO", each
                // committed in turn. No password is saved here.
                accountManager.prefsEditor.putString("isLoggedIn", "true");
                SharedPreferences.Editor prefsEditor = accountManager.prefsEditor;
                prefsEditor.commit();
                prefsEditor.putString("isLoggedInSSO", "true");
                prefsEditor.commit();
                prefsEditor.putString("user", accountManager.email);
                prefsEditor.commit();
                AnalyticsLogger.logEvent("login",null);
                // Accounts with cameras go to ActivitySelectUser; all others go to
                // ActivitySelectFunction.
                if (accountManager.hasCameras()) {
                    startActivity(new Intent(ActivityWelcomeScreen.this, ActivitySelectUser.class));
                } else {
                    startActivity(new Intent(ActivityWelcomeScreen.this, ActivitySelectFunction.class));
                }
            } else if (statusCode == 404) {
                // 404 and 409 both use the "sorry" title with a status-specific message.
                showErrorDialog(0, PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.sorry), PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.no_account_created));
            } else if (statusCode == 409) {
                showErrorDialog(0, PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.sorry), PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.account_not_converted_azure));
            } else {
                showErrorDialog(0, PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.sorry), PelvilorUtils.getTranslatedString(ActivityWelcomeScreen.this, R.string.unknown_error));
            }
        }
    }
}
