/*
 * Launch screen that starts App Center analytics, records a launch event and stores screen
 * measurements in the shared AccountManager. A background thread then restores saved credentials
 * and picks the next screen. Saved preference flags set the login type and decide whether the user
 * counts as logged in. A push notification id, taken from the intent extra or parsed from the data
 * URI, sends the user to the device list; otherwise the stored lastScreen value picks the
 * destination. The static activityState in ActivityPelvilorActivity marks that this screen has run
 * in the process, and the static firstLaunch limits the login call to one run per process.
 */
package com.pelvilor.manythingviewer.Activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.pelvilor.autostart.BroadcastReceiver;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

import app.core2.AccountManager;
import app.core2.CryptoHelper;
import app.core2.NotificationHelper;
import app.core2.UserPreferences;
import app.live.AppConfig;
import app.live.MetadataQueue;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMainActivity extends BaseActivity {

    public String pushNotification = null;
    /**
     * Static, so it survives new instances of this activity and is cleared only when the worker
     * thread performs its first login pass in this process.
     */
    public static boolean firstLaunch = true;
    public String loggedIn;
    public String loggedInSso;
    public String facebookLoggedIn;

    public Intent launchIntent = null;
    /**
     * Holds the full push id (for example "123.456") once one is found; set together with
     * handlingPush.
     */
    public static String pendingPushId;
    public static boolean handlingPush;

    @Override
    public final void onLongResume(long sessionStart, long sessionEnd, long sessionDuration, float lat, float lon) {
        // A resume event is queued only when the stored lastScreen is 2, the value that routes the
        // launch to ActivityCamera.
        if (AccountManager.instance.prefs.getInt("lastScreen", 0) == 2) {
            MetadataQueue analytics = getAnalytics();
            analytics.addEvent(getAnalytics().eventBuilder.makeResumeEvent(sessionStart, sessionEnd, sessionDuration, lat, lon), false);
        }
    }

    @Override
    public final void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // App Center is started before super.onCreate and only when the key resource is non-empty,
        // so a build without a key skips analytics entirely.
        String app_center_key = getBaseContext().getString(R.string.app_center_id);
        Application application = getApplication();
        if (app_center_key != null && !app_center_key.isEmpty()) {
            AppCenter.start(application, app_center_key, Analytics.class);
        }

        // The result is read before super.onCreate but acted on after it, so the base class still
        // finishes creation when the rest of setup is skipped.
        boolean skip = super.lockPortraitOrientation();

        super.onCreate(savedInstanceState);

        if (skip) {
            return;
        }

        // the main activity has already been launched in this process
        if (ActivityPelvilorActivity.activityState == 1) {

            // On a repeat launch the push extra is read here; if reading the intent throws, the
            // method returns before any layout or thread is set up.
            try {
                launchIntent = getIntent();
                pushNotification = launchIntent.getStringExtra("pushNotification");
            } catch (Exception e) {
                e.toString();
                return;
            }

        } else {
            // flag that the main activity has been launched
            ActivityPelvilorActivity.activityState = 1;
        }

        setContentView(R.layout.activity_main);

        // created for its side effects only
        new CryptoHelper(this);

        AccountManager account = AccountManager.instance;
        this.loggedIn = account.prefs.getString("isLoggedIn", "0");
        this.loggedInSso = account.prefs.getString("isLoggedInSSO", "0");
        this.facebookLoggedIn = account.prefs.getString("facebookLogin", "0");

        AppConfig conf = AppConfig.INSTANCE;
        // The phone uid is stored on the shared AppConfig before any login runs on the worker
        // thread.
        conf.uid = PelvilorUtils.getPhoneUid();

        String os_version = Build.VERSION.RELEASE;
        String model = Build.MANUFACTURER + Build.MODEL;
        MetadataQueue analyticsQueue = getAnalytics();
        JSONObject event = getAnalytics().eventBuilder.makeEvent("app");
        try{
            JSONObject value = event.getJSONObject("value");
            value.put("app_version", PelvilorUtils.getVersionName());
            value.put("action", "launch");
            value.put("os_version", os_version);
            value.put("device_model", model);
        } catch (JSONException e) {
            e.getMessage();
        }
        // The launch event carries app version, OS release and manufacturer plus model joined with
        // no separator, for example a manufacturer "Acme" and model "X1" give "AcmeX1".
        analyticsQueue.addEvent(event, true);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A restart event is queued only when the launching intent has the auto-start
                // extra, so a normal tap on the launcher logs just the launch event.
                if (extras.containsKey("PelvilorAutoStartService")) {
                    analyticsQueue = getAnalytics();
                    event = getAnalytics().eventBuilder.makeEvent("restart");
                    try{
                        JSONObject value = event.getJSONObject("value");
                        value.put("note", "Application is restarting");
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    analyticsQueue.addEvent(event, false);
                }
            }
        }

        // get this phone's screen dimensions
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        account = AccountManager.instance;
        // Raw pixel width goes into pageIndex and height into pageCount; later code reads these
        // fields rather than the display.
        account.pageIndex = x;
        account.pageCount = y;

        float ox = dm.xdpi;
        float oy = dm.ydpi;
        float dx = dm.widthPixels / ox;
        float dy = dm.heightPixels / oy;
        // Pixels divided by dpi give inches per side, so zoomLevel is the diagonal in inches: 1080
        // px at 400 dpi is 2.7 in, 2400 px at 400 dpi is 6 in, and sqrt(2.7² + 6²) is about 6.58.
        account.zoomLevel = Math.sqrt((dy * dy) + (dx * dx));

        // screen width in density-independent pixels
        account.scrollPosition = dm.widthPixels / dm.density;

        // Login and navigation run off the UI thread, since the login calls below may block; the
        // screen chosen is started from this thread.
        Thread mainActivityThread = new Thread() {
            @Override
            public void run() {

                AccountManager account = AccountManager.instance;

                // The preference strings default to "0" and only the exact string "true" counts,
                // with SSO taking priority: SSO gives type 2, Facebook gives 0, anything else
                // gives 1.
                if ("true".equals(loggedInSso)) {
                    account.loginType = 2;
                } else if ("true".equals(facebookLoggedIn)) {
                    account.loginType = 0;
                } else {
                    account.loginType = 1;
                }

                int loginType = account.loginType;
                SharedPreferences prefs = account.prefs;
                if (loginType == 1 || loginType == 0) {

                    // restore the stored credentials, decrypting the password when the key store is ready
                    CryptoHelper cryptoHelper = new CryptoHelper(ActivityMainActivity.this);
                    String user = prefs.getString("user", "0");
                    String password = prefs.getString("password", "0");
                    // When the key store is not ready the stored password string is used as it is,
                    // without decryption.
                    if (CryptoHelper.keyStoreReady) {
                        String decrypted = cryptoHelper.decrypt(password);
                        account.email = user;
                        account.password = decrypted;
                    } else {
                        account.email = user;
                        account.password = password;
                    }
                } else if (loginType == 2) {

                    // restore the stored web login tokens
                    String loginToken = prefs.getString("loginToken", "");
                    String refreshToken = prefs.getString("ssoRefreshToken", "");
                    long uid = prefs.getLong("uid", 0);
                    String seriesId = prefs.getString("seriesId", "");
                    // The web login JSON is built only when a login token was saved; with an empty
                    // token the field is left unchanged.
                    if (!loginToken.isEmpty()) {

                        try {
                            account.webLoginJson = new JSONObject();
                            account.webLoginJson.put("loginToken", loginToken);
                            account.webLoginJson.put("ssoRefreshToken", refreshToken);
                            account.webLoginJson.put("uid", uid);
                            account.webLoginJson.put("seriesId", seriesId);
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }

                account = AccountManager.instance;
                account.notifyEnabled = Boolean.FALSE;

                // last screen shown
                int lastScreen = account.prefs.getInt("lastScreen", 0);

                // Navigation past the welcome screen needs the SSO or plain logged-in flag; a
                // Facebook flag alone sets a login type but still reaches the welcome branch.
                if ("true".equals(loggedInSso) || "true".equals(loggedIn)){
                    if (firstLaunch) {
                        firstLaunch = false;  // Only do this call once per application instance

                        // perform the standard login, however not required
                        // if already on the live feed
                        if (lastScreen != 2) {
                            try {
                                account.login();
                                account.loadInstaller();
                                AppConfig.INSTANCE.tryLogin();
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                    }

                    AccountManager.instance.applyColours(getBaseContext());

                    boolean notifyMode;
                    try {
                        launchIntent = getIntent();
                        pushNotification = launchIntent.getStringExtra("pushNotification");
                        // notifyMode starts true whenever the intent can be read and is turned
                        // back to false below if no push id is found.
                        notifyMode = true;

                    } catch (Exception e) {
                        e.toString();
                        notifyMode = false;
                    }

                    if (notifyMode) {
                        try {
                            // fall back to the notification id carried in the data URI
                            if (pushNotification == null) {
                                String uri = launchIntent.getDataString();
                                if (uri != null) {
                                    String[] split1 = uri.split("alert");
                                    String[] split2 = split1[1].split("\\/");
                                    pushNotification = split2[1];
                                }
                            }
                        } catch (Exception e) {
                            e.toString();
                        }

                        try {
                            if (pushNotification != null) {
                                account = AccountManager.instance;
                                // Storing 1 means a later launch without a push goes through the
                                // user-selection branch instead of the camera screen; commit
                                // writes synchronously before continuing.
                                account.prefsEditor.putInt("lastScreen", 1);
                                account.prefsEditor.commit();

                                // the part before the first '.' is the uid
                                String[] split = pushNotification.split("\\.");
                                String uid = split[0];
                                PelvilorUtils.setSelectedUserId(uid); // Set Camera's user ID from notification

                                pendingPushId = pushNotification; // For later reference
                                handlingPush = true;

                                // The notification counter and the list of recent messages are
                                // both reset once a push has been taken over by the app.
                                NotificationHelper.notificationId = 0;
                                NotificationHelper.recentMessages.clear();

                            } else {
                                notifyMode = false;
                            }
                        } catch (Exception e) {
                            e.toString();
                            notifyMode = false;
                        }
                    }

                    // when relaunching with a push, go directly to the device list
                    if (notifyMode) {
                        // All cameras are selected before opening the device list, and auto-start
                        // is turned off after the activity is started.
                        AccountManager.instance.selectAllCameras();
                        Intent intent = new Intent(ActivityMainActivity.this, ActivityDeviceList.class);
                        startActivity(intent);

                        // ensure AutoStart is disabled
                        BroadcastReceiver.setAutoStart(false);
                    }
                    else {
                        // navigate according to the last screen shown
                        switch (lastScreen) {
                            case 0:
                            case 1:
                                account = AccountManager.instance;
                                // With no groups and at most one user, a selected user with no
                                // entries goes to ActivitySelectFunction; a null selected user or
                                // one with entries goes to ActivitySelectUser, as does any account
                                // with groups or several users.
                                if (account.groups.length() <= 0 && account.usersByUid.size() <= 1) {
                                    UserPreferences selectedUser = account.selectedUser;
                                    if (selectedUser != null && selectedUser.entries.size() == 0) {
                                        startActivity(new Intent(ActivityMainActivity.this, ActivitySelectFunction.class));
                                    } else {
                                        startActivity(new Intent(ActivityMainActivity.this, ActivitySelectUser.class));
                                    }
                                } else {
                                    Intent intent = new Intent(ActivityMainActivity.this, ActivitySelectUser.class);
                                    startActivity(intent);
                                }
                                break;
                            case 2:
                                Intent intent = new Intent(ActivityMainActivity.this, ActivityCamera.class);
                                startActivity(intent);
                                break;
                            // A stored lastScreen other than 0, 1 or 2 starts no activity, leaving
                            // this screen shown.
                            default:
                                break;
                        }
                    }
                } else {
                    // not logged in: show the welcome screen
                    try {
                        // The welcome screen is opened only after a two-second pause on this
                        // thread; an interrupt cuts the pause short but the screen still opens.
                        sleep(2000);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                    Intent intent = new Intent(ActivityMainActivity.this, ActivityWelcomeScreen.class);
                    startActivity(intent);
                }
            }
        };
        mainActivityThread.start();

        // Status bar colouring needs API 21 or later; drawing system bar backgrounds must be
        // enabled for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT > 20) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
