/*
 * Keeps one process-wide session object that logs in to the authenticator, holds the resulting
 * token, uid and server URL, and loads the account's users, cameras, groups, license and installer
 * branding. Login, register and the single-sign-on methods store authToken and authenticatorUrl in
 * fields and in the shared preferences, then call loadUsers, loadGroups and loadLicense.
 * updateUsers fills usersByUid with UserPreferences holding CameraDevice entries. The select
 * methods copy those entries into cameras, and loadHiddenCameras and refreshVisibleCameras filter
 * them into visibleCameras, which DeviceComparator sorts. The per-camera methods call each
 * camera's host for alerts, clips and settings, so a login must have set authToken first. Most
 * network methods block the calling thread, swallow their exceptions and report failure as false,
 * null or an unchanged field.
 */
package app.core2;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static config.AppConfig.regionalAuthServer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Classes.PushRegistration;
import com.pelvilor.manythingviewer.Classes.license.LicenseInfo;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.common.io.Closeables;
import app.live.AppConfig;
import live.LoginDetails;
import app.live.MetadataQueue;
import androidx.core.content.ContextCompat;
import britetor.BritetorUtils;
import app.api.BaseRequest;
import services.AppServices;
import com.google.common.io.CharStreams;
import account.Account;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;
import app.pelvilor.util.PurchaseHandler;
import app.pelvilor.util.PurchaseListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the signed-in session: account details, cameras and the
 * calls made to the servers on their behalf.
 */
public final class AccountManager {

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------

    public static final AccountManager instance = new AccountManager();

    // -------------------------------------------------------------------------
    // Networking
    // -------------------------------------------------------------------------

    public final transient ApiClient apiClient = new ApiClient();

    // -------------------------------------------------------------------------
    // Auth / session fields
    // -------------------------------------------------------------------------

    public String uid;
    public String email;
    public String password;
    /**
     * Base URL of the auth server. Most request methods first re-read it from the "authenticator"
     * preference, falling back to config.AppConfig.authServer, so a redirect that login() or
     * ssoRefreshLogin() saved applies to later calls. loadUsers, loadGroups, canAddCamera and the
     * installer calls use the field as it stands.
     */
    public String authenticatorUrl;

    /** Auth type: 0 = Facebook, 1 = email + password. */
    public int loginType;

    /**
     * Session token. It is sent as the "token" query parameter or inside the Authorization header.
     * isTokenValid parses its expiry, and it is null until a login sets it.
     */
    public String authToken;
    /**
     * Used only by loadInstallerUsers as its token parameter. This class never assigns it.
     */
    public String installerToken;
    /**
     * Set by login() from the required "paymentServer" field of the login result.
     */
    public String paymentServerUrl;
    /**
     * Set by applySsoLogin and substituted into regionalAuthServer to build the authenticator URL
     * that is then saved.
     */
    public String region;
    /**
     * The "webLogin" object of a single-sign-on result. login() falls back to refreshSession when
     * no password is stored, and refreshSession posts this object as its body, so it must be
     * non-null for that path.
     */
    public JSONObject webLoginJson;

    // -------------------------------------------------------------------------
    // Camera storage
    // -------------------------------------------------------------------------

    /** Cameras of the current selection (user, group or all). */
    public ArrayList<CameraDevice> cameras = new ArrayList<>();

    /** IDs of cameras hidden from the list. */
    public ArrayList<String> hiddenCameraIds = new ArrayList<>();

    /** Filtered list of cameras that are currently visible in the UI. */
    public final ArrayList<CameraDevice> visibleCameras = new ArrayList<>();

    // -------------------------------------------------------------------------
    // User / group state
    // -------------------------------------------------------------------------

    /** account id → UserPreferences for every known account. */
    public final HashMap usersByUid = new HashMap();

    /**
     * Account whose cameras and hidden-camera list are active. The select methods replace it, and
     * findLoggedInUser can give null, which loadHiddenCameras does not guard against.
     */
    public UserPreferences selectedUser = new UserPreferences();
    public String selectedUserName = "";
    /**
     * "0" when all cameras are selected, "" when a single user is selected, otherwise the group's
     * id. groupSuffix turns it into part of the preference key for hidden cameras.
     */
    public String selectedGroupId = "";
    public String selectedGroupName = "";

    /**
     * Replaced as a whole by loadGroups when its request succeeds.
     */
    public JSONArray groups = new JSONArray();
    /**
     * Replaced as a whole by loadInstallerUsers.
     */
    public JSONArray users = new JSONArray();

    // -------------------------------------------------------------------------
    // Session fields
    // -------------------------------------------------------------------------

    /** The public clip categories {id, name, icon} that the login gives, for the clip chart and editor. */
    public JSONArray emptyExtras = new JSONArray();
    public boolean dirty = false;
    public boolean loggedIn = false;
    /** Set once the detection-zone screen has fetched its camera's settings; cleared on leaving it. */
    public boolean initialized = false;
    /** Set when a session (recording) is started from the settings; the next settings send then checks the camera limit. */
    public boolean busy = false;

    public String pendingAction = "";
    public String pendingGroup = "";
    public String pendingName = "";
    public String pendingTarget = "";
    public String lastWarning = "";

    public Boolean notifyEnabled = false;
    public Boolean rewindAllowed = false;
    public Boolean voiceAllowed = false;

    /**
     * Default branding colours. applyColours resets both to these values before it applies any
     * distributor or installer override.
     */
    public String primaryColour = "#40a5b4";
    public String accentColour = "#424143";
    public Boolean customColours = false;

    /**
     * register() sends "marketingemails" with marketingPreference only when this is true, and only
     * for email login.
     */
    public boolean marketingOptIn = false;
    public int marketingPreference = 0;
    public boolean firstRun = true;
    public boolean rotated = false;

    // -------------------------------------------------------------------------
    // Installer data
    // -------------------------------------------------------------------------

    public String installerName;
    public String installerEmail;
    public String installerPhone;
    public String installerColour;
    public String installerSecondaryColour;
    public String installerLogo;
    public String launchLogo;

    /**
     * From the login result's "distributorid". It picks the connectId preference and the
     * distributor colour string resources.
     */
    public String distributorId;
    public String installerId;
    /**
     * loadInstallerUsers does nothing unless this equals "i".
     */
    public String managementType;

    // -------------------------------------------------------------------------
    // Community clips / layout fields
    // -------------------------------------------------------------------------

    public final ItemIndex clipCache = new ItemIndex();
    public int pageIndex = 0;
    public int pageCount = 0;
    public float scrollPosition = 0.0f;
    public double zoomLevel = 0.0d;
    /**
     * register() stores the server's "err" text here when the result has no usable uid.
     */
    public String lastError = null;
    /**
     * login() and loadUsers store the response's "err" here through optString, so it becomes ""
     * when the server sends no error.
     */
    public String lastErrorMessage = null;
    public int channelCount = 0;
    public int activeChannelCount = 0;

    /**
     * Replaced by loadLicense only on a success status, so a failed refresh keeps the previous
     * value.
     */
    public LicenseInfo licenseInfo;

    /**
     * Its compare reads AccountManager.instance.visibleCameras, so it is only meaningful when
     * sorting that list.
     */
    public final DeviceComparator deviceComparator = new DeviceComparator();
    /**
     * Parsed from the login result's accountInfo. processPendingPurchase compares its provider,
     * and loadClips hands it to addPublicClipFromJson.
     */
    public final AccountPlan accountLimits = new AccountPlan();
    /**
     * Default shared preferences of the app. Every write in this class goes through prefsEditor
     * followed by a commit.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;


    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public AccountManager() {
        // The singleton is built while the class initialises, so PelvilorApplication.appContext
        // must already be set the first time AccountManager is touched.
        prefs = PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext);
        // One editor is kept for the object's life. Edits staged by one method are written by
        // whichever method commits next, as connectId is by the commit in login().
        prefsEditor = prefs.edit();
    }

    // -------------------------------------------------------------------------
    // Camera visibility
    // -------------------------------------------------------------------------

    /**
     * Rebuilds {@link #visibleCameras} from {@link #cameras} by excluding any
     * cameras listed in {@link #hiddenCameraIds} or that are not enabled.
     * Sorts the result afterwards.
     */
    public final void refreshVisibleCameras() {
        // Holds the same lock that sortCameras takes. Because Java locks are re-entrant, the
        // nested sort does not block, and readers that lock visibleCameras never see a half-built
        // list.
        synchronized (visibleCameras) {
            visibleCameras.clear();
            for (int index = 0; index < cameras.size(); ++index) {
                // The hidden list is matched against camera.group, which is the node part of the
                // device id. With uidd "12.3", group is "3", so an entry "3" hides that camera.
                // Null cameras and cameras with enabled false are also left out.
                if (cameras.get(index) != null
                        && !hiddenCameraIds.contains(cameras.get(index).group)
                        && cameras.get(index).enabled) {
                    visibleCameras.add(cameras.get(index));
                }
            }
            // Sorting inside the same lock means the list is both filtered and ordered before any
            // other locker sees it.
            sortCameras();
        }
    }

    // -------------------------------------------------------------------------
    // Authentication / account
    // -------------------------------------------------------------------------

    /** @return true if the auth token exists and does not expire within the next five minutes */
    public final boolean isTokenValid() {
        // A missing token counts as invalid without being parsed.
        if (authToken == null) {
            return false;
        }
        ExpiringToken expiringToken = new ExpiringToken(authToken);
        // 300000 ms is the five-minute margin. With expiryMs 1,000,000, the token is valid at
        // 699,999 ms and invalid from 700,000 ms on.
        return System.currentTimeMillis() < (expiringToken.expiryMs - 300000) ? true : false;
    }

    /**
     * Registers this device with the auth server.
     *
     * @param isNewAccount true to create a new account; false to link an existing one
     * @return true on success
     */
    public final synchronized boolean register(boolean isNewAccount) {
        ArrayList params = new ArrayList();
        // Sent as "newaccount": "1" creates an account and "0" links this device to an existing
        // one.
        String newAccountParam = isNewAccount ? "1" : "0";
        JSONObject result = null;

        // Returns false before any identifier is read or any request is made.
        if (apiClient == null || prefsEditor == null) {
            return false;
        }

        // Slot 0 holds the prefixed Android ID. Slot 1 holds the prefixed stored phone ID, or null
        // when none differs from it.
        String[] phoneIds = phoneIdentifiers();

        // Facebook auth
        if (loginType == 0) {
            params.add(new BasicNameValuePair("fb_token", null));
            params.add(new BasicNameValuePair("fbid", null));
            // When a distinct stored ID exists, it becomes phoneid and the Android ID is sent as
            // androidid. Otherwise the Android ID alone goes as phoneid. The email branch below
            // follows the same rule.
            if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
                params.add(new BasicNameValuePair("androidid", phoneIds[0]));
                params.add(new BasicNameValuePair("phoneid", phoneIds[1]));
            } else {
                params.add(new BasicNameValuePair("phoneid", phoneIds[0]));
            }
            params.add(new BasicNameValuePair("devicename", PelvilorUtils.getDeviceMarketingName()));
            params.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
            params.add(new BasicNameValuePair("newaccount", newAccountParam));
            params.add(new BasicNameValuePair("bundle", "Android"));
            params.add(new BasicNameValuePair("vieweronly", "0"));
            params.add(new BasicNameValuePair("version", "1.2"));
            // Language and country of the default locale joined by a hyphen, for example "en" and
            // "GB" give "en-GB".
            params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
        }
        // Email + password auth
        else if (loginType == 1) {
            // Login type 1 sends the stored email and password. Any other login type sends no
            // credentials at all, and only the request below is made.
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
                params.add(new BasicNameValuePair("androidid", phoneIds[0]));
                params.add(new BasicNameValuePair("phoneid", phoneIds[1]));
            } else {
                params.add(new BasicNameValuePair("phoneid", phoneIds[0]));
            }
            params.add(new BasicNameValuePair("devicename", PelvilorUtils.getDeviceMarketingName()));
            params.add(new BasicNameValuePair("newaccount", newAccountParam));
            if (marketingOptIn) {
                params.add(new BasicNameValuePair("marketingemails", Integer.toString(marketingPreference)));
            }
            params.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
            params.add(new BasicNameValuePair("bundle", "Android"));
            params.add(new BasicNameValuePair("vieweronly", "0"));
            params.add(new BasicNameValuePair("version", "1.2"));
            params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
        }

        try {
            // Re-read so that an authenticator saved by an earlier login redirect is used for
            // registration.
            authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);

            JSONObject response = apiClient.get(authenticatorUrl + "/register", params);

            params.toString();
            try {
                // getJSONObject throws when "result" is missing, which lands in the catch below
                // and reads "err" instead.
                result = response.getJSONObject("result");

                // Only a result carrying both uid and authenticator deletes the stored phone-ID
                // directory. After that, phoneIdentifiers returns only the Android ID.
                if (result.has("uid") && result.has("authenticator")) {
                    // Delete the stored phone-ID directory
                    File phoneIdFile = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
                    String writePerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    int permResult = ContextCompat.checkSelfPermission(PelvilorApplication.getAppContext(), writePerm);
                    // Deletion needs both the directory and the write-storage permission. Without
                    // the permission the directory stays and keeps being read only if reading is
                    // also allowed.
                    if (phoneIdFile.exists() && permResult == PERMISSION_GRANTED) {
                        PelvilorUtils.deleteRecursively(phoneIdFile);
                    }
                }

                // A result without uid throws a JSONException here, and the server's "err" message
                // is then kept in lastError.
                AppConfig.INSTANCE.uid = result.getString("uid");
                // The server's uid becomes both the AppConfig uid and the stored phone uid.
                PelvilorUtils.setPhoneUid(result.getString("uid"));
                if (isNewAccount) {
                    // Only account creation logs the sign-up analytics event.
                    AnalyticsLogger.logEvent("sign_up", null);
                }
                return true;
            } catch (JSONException e) {
                e.getMessage();
                try {
                    // A response with neither a result uid nor "err" returns false and leaves
                    // lastError unchanged.
                    this.lastError = response.getString("err");
                    return false;
                } catch (JSONException e2) {
                    e2.getMessage();
                    return false;
                }
            }
        } catch (Exception e) {
            // Network and parse failures outside the inner block, including a null response, also
            // end as false.
            e.getMessage();
            return false;
        }
    }

    /**
     * Returns "" for null and the text unchanged when it fits. Otherwise it returns the first
     * maxLen characters plus "...", so maxLen 5 and "abcdefgh" give "abcde...", eight characters.
     * maxLen must not be negative.
     */
    public static String truncateText(int maxLen, String text) {
        if (text == null) {
            return "";
        } else if (text.length() <= maxLen) {
            return text;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i != maxLen; i++) {
                sb.append(text.charAt(i));
            }
            return sb.append("...").toString();
        }
    }

    /** Completes a purchase stored in the preferences when it belongs to the current uid. */
    public static void processPendingPurchase() {
        // The pending purchase is read from SettingsSync's preferences, not from this object's
        // prefs.
        final SharedPreferences prefs = SettingsSync.remotePrefs();
        // Runs only when a stored purchase exists and ActivityMyPlan reports no purchase in
        // progress.
        if (prefs.contains("purchaseDetails") && !ActivityMyPlan.purchaseInProgress) {
            final String details = prefs.getString("purchaseDetails", null);
            // The record is comma-separated. With seven fields it reads receipt, uid, sku, store,
            // store user id, marketplace and one more. With any other count it reads receipt, uid,
            // sku, marketplace, and fewer than four fields throws here.
            String[] split = details.split(",");
            Arrays.toString(split);

            final String receiptId = split[0];
            final String purchaseUid = split[1];
            final String sku = split[2];
            final String appstore = (split.length == 7) ? split[3] : null;
            final String appUserId = (split.length == 7) ? split[4] : null;
            // For "r1,42,sku1,US" the marketplace is "US" at index 3. For a seven-field record it
            // is index 5 and the store values come from indexes 3 and 4.
            final String appMarketplace = (split.length == 7) ? split[5] : split[3];

            // AppConfig.INSTANCE.uid must be set, since equals is called on it. A purchase stored
            // under another uid is left in place for that account.
            if(!AppConfig.INSTANCE.uid.equals(purchaseUid))
                return;

            // The purchase request runs on a new thread, so this method returns at once. The
            // callback runs when the server has recorded the purchase.
            new Thread(new ActivityMyPlan.PurchaseRequest(sku, receiptId, appstore, appUserId, appMarketplace, new ActivityMyPlan.PurchaseCallback() {
                @Override
                public final void onPurchaseComplete(String sku, String plan) {
                    // Clearing first means a later login does not submit the same purchase again.
                    ActivityMyPlan.clearPurchaseDetails();
                    // For this store's plan, a listener is registered before notifyFulfillment is
                    // called, so the receipt is reported as fulfilled to the in-app purchasing
                    // service.
                    if(plan.equals("amazon")) {
                        PurchaseHandler purchase = new PurchaseHandler(null);
                        PurchaseListener purchaseListener = new PurchaseListener(purchase, null);
                        PurchasingService.registerListener(PelvilorApplication.appContext, purchaseListener);
                        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                        // When the account's existing provider is the same store, the user is
                        // warned that an older subscription may still be active.
                        if(plan.equals(instance.accountLimits.provider))
                            BaseActivity.currentActivity.showErrorDialog(10, "Existing Subscription?", "If you already have a Vistacam subscription via Amazon, please cancel your previous subscription.");
                    }
                    // Cleared only inside the callback, so it stays as it was if the request never
                    // completes.
                    ActivityMyPlan.purchaseInProgress = false;
                }
            })).start();
        }
    }

    /**
     * @return the Android ID and, when a different one is stored on external
     *         storage, the stored phone ID; each prefixed with "epcom/"
     */
    public static String[] phoneIdentifiers() {
        boolean hasStorage = PelvilorUtils.hasEnoughSpace;
        Settings.Secure.getString(PelvilorApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String androidId = Settings.Secure.getString(PelvilorApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Slot 1 stays null unless a stored ID is found that differs from the Android ID.
        String[] identifiers = new String[]{androidId, null};

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int check = ContextCompat.checkSelfPermission(PelvilorApplication.appContext, permission);

        // The external-storage file is read only when the write-storage permission is granted.
        if (check == PERMISSION_GRANTED) {
            File mthgDir = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
            File file = new File(mthgDir.getPath() + "/phoneid.txt");

            if (mthgDir.exists() && file.exists()) {
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                    // The whole file is read as-is, with no trimming. The comparison below is
                    // exact, so any extra character makes the stored ID count as different.
                    String id = CharStreams.toString(new InputStreamReader(input, Charset.defaultCharset()));

                    if (!id.equals(androidId)) identifiers[1] = id;

                } catch (FileNotFoundException e) {
                    e.toString();
                } catch (IOException e) {
                    e.toString();
                } finally {
                    // closeQuietly accepts the null input left when opening failed.
                    Closeables.closeQuietly(input);
                }
            }
        }

        // Both slots get the prefix when non-empty, so "abc" becomes "epcom/abc". Null and empty
        // slots are left as they are, which callers test before using slot 1.
        for (int f = 0; f < 2; f += 1) {
            if ((identifiers[f] != null) && (!identifiers[f].isEmpty())) {
                identifiers[f] = "epcom/" + identifiers[f];
            }
        }

        return identifiers;
    }

    // -------------------------------------------------------------------------
    // Account plan / camera limits
    // -------------------------------------------------------------------------

    /**
     * Checks whether the account has reached its camera limit. When it has,
     * reports the number of other active cameras and logs "present_offer".
     *
     * @param newCameraId the uid of the camera being turned on, or null
     * @return true if the limit is reached
     */
    public final boolean canAddCamera(String newCameraId) {
        // Returns true when the limit is reached, that is, when turning the camera on should be
        // refused and an offer shown.
        ArrayList params = new ArrayList();
        JSONArray cameraStatus = null;
        int maxDevices = 0;
        int currentCount = 0;
        String cameraNodeId = null;

        params.add(new BasicNameValuePair("uid", newCameraId));
        params.add(new BasicNameValuePair("token", authToken));

        // The node ID is the part after the dot of a camera uid ("accountId.nodeId")
        if (newCameraId != null && newCameraId.contains(".")) {
            // Uses the escaped dot because split takes a regex. "12.3" gives "3", and only the
            // second part is kept.
            cameraNodeId = newCameraId.split("\\.")[1];
        }

        try {
            // Any request or parse failure returns false, so errors never block a camera.
            JSONObject result = apiClient.get(authenticatorUrl + "/camerason", params).getJSONObject("result");
            maxDevices = result.getInt("maxdevices");
            currentCount = result.getInt("numcameras");
            cameraStatus = result.getJSONArray("camerason");

            // maxdevices 0 is treated as no limit.
            if (maxDevices == 0) return false;
            if (currentCount < maxDevices) return false;

            // At capacity: not a limit hit if this camera is already one of the active ones
            if (currentCount == maxDevices) {
                for (int i = 0; i < cameraStatus.length(); i++) {
                    if (cameraStatus.getJSONObject(i).getString("id").equals(cameraNodeId)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }

        if (cameraStatus != null) {
            // Counts the active cameras other than this one for the account event. A failure here
            // only skips the event.
            int otherCameras = 0;
            try {
                for (int i = 0; i < cameraStatus.length(); i++) {
                    if (!cameraStatus.getJSONObject(i).getString("id").equals(cameraNodeId)) {
                        otherCameras++;
                    }
                }
                MetadataQueue queue = MetadataQueue.instance;
                queue.addEvent(queue.eventBuilder.makeAccountEvent(otherCameras), false);
            } catch (Exception e) {
                e.toString();
            }
        }

        // Logged on every path that reports the limit as reached.
        AnalyticsLogger.logEvent("present_offer", null);
        return true;
    }

    /**
     * Refreshes {@link #licenseInfo} from the server. Must not be called from
     * the main thread.
     */
    public final void loadLicense() {

        BaseRequest request = new BaseRequest(this);
        // blockingGet waits for the response on the calling thread, which is why this must not run
        // on the main thread.
        HttpUtil.Response response = (HttpUtil.Response) request.build().blockingGet();
        if (PelvilorUtils.isSuccessStatus(response.code)) {
            licenseInfo = (LicenseInfo) new Gson().fromJson(response.body, LicenseInfo.class);
        }

    }

    /**
     * Starts the background sync task for the given device.
     *
     * @param context      Android context
     * @param clientUidd   device UID to sync
     * @param loggerServer logger endpoint base URL
     */
    public static void runBackgroundTask(Context context, String clientUidd, String loggerServer) {
        // Worker is an inner class of PushRegistration, so it is created on a new registration
        // object and run with no arguments.
        new PushRegistration(context, clientUidd, loggerServer).new Worker().execute(new String[0]);
    }

    // -------------------------------------------------------------------------
    // Server-side settings
    // -------------------------------------------------------------------------

    public final void overrideSchedule(CameraDevice camera, String value) {
        if (apiClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                HashMap headers = new HashMap();
                headers.put("Authorization", "VistacamToken " + authToken);
                // Builds /scheduleOverride/<nodeId>/<group>/r/<value> and sends it as a PUT with
                // no body.
                String url = authenticatorUrl + "/scheduleOverride/" + camera.getNodeId() + "/" + camera.group + "/r/" + value;
                headers.put("Content-Type", "application/json");
                String body = HttpUtil.execute(url, "PUT", null, headers, null).body;
                // The reply is parsed only so that a non-JSON reply throws. Its content is
                // discarded and every error is swallowed.
                new JSONObject(body);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public final void saveCameraSettings(CameraDevice camera, JSONObject settings) {
        if (apiClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                HashMap headers = new HashMap();
                headers.put("Authorization", "VistacamToken " + authToken);
                String url = authenticatorUrl + "/camera/" + camera.getNodeId() + "/" + camera.group + "/settings";
                String body = settings.toString();
                headers.put("Content-Type", "application/json");
                // The settings go as a JSON PUT body to the camera's settings path on the
                // authenticator.
                String response = HttpUtil.execute(url, "PUT", body, headers, null).body;
                new JSONObject(response);
                // Events are queued only after a reply that parses as JSON. A failed send queues
                // none.
                sendDeviceEvents(camera, settings);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Posts the body to /deviceGroup with the phone uid, token and bssid hash. The reply is
     * discarded, and only JSONException is caught.
     */
    public final void registerDeviceGroup(String bssidHash, String body) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uid", AppConfig.INSTANCE.uid));
        params.add(new BasicNameValuePair("token", authToken));
        params.add(new BasicNameValuePair("bssidhash", bssidHash));
        try {
            apiClient.post(authenticatorUrl + "/deviceGroup", body, params).toString();
        } catch (JSONException e) {
        }
    }

    public final JSONObject addViewer(CameraDevice camera, JSONObject body) {
        if (apiClient != null) {
            try {
                // Posts to the camera's own host with the phone uid in the query. Returns the
                // parsed reply, or null on any failure.
                String response = HttpUtil.requestJson(camera.host + "/add?uid=" + PelvilorUtils.getPhoneUid(), "POST", body);
                return new JSONObject(response);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }

    public final void saveViewerSettings(CameraDevice camera, JSONObject settings) {
        if (apiClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                HashMap headers = new HashMap();
                headers.put("Authorization", "VistacamToken " + authToken);
                // Viewer settings go as a POST, whereas camera settings go as a PUT. Events are
                // queued the same way once the reply parses.
                String response = HttpUtil.requestJsonWithHeaders(authenticatorUrl + "/viewer/" + camera.getNodeId() + "/" + camera.group + "/settings", "POST", settings, headers);
                new JSONObject(response);
                sendDeviceEvents(camera, settings);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Group / user selection
    // -------------------------------------------------------------------------

    /**
     * Selects all cameras across every known account.
     */
    public final void selectAllCameras() {
        cameras.clear();
        selectedGroupId = "0";
        // "0" marks the all-cameras selection, so hidden cameras are kept under a separate key per
        // user.
        selectedGroupName = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.all_cameras);
        // May be null when the logged-in uid has no entry in usersByUid, and loadHiddenCameras then
        // fails on it.
        selectedUser = findLoggedInUser();
        Set<String> keySet = usersByUid.keySet();
        ArrayList<CameraDevice> all = new ArrayList<>();

        for (String key : keySet) {
            // Entries are gathered in map order with no de-duplication. The same CameraDevice
            // listed under two users appears twice.
            all.addAll(((UserPreferences) usersByUid.get(key)).entries);
        }

        cameras.addAll(all);
        // The hidden list is reloaded for the new key and visibleCameras is rebuilt from cameras.
        loadHiddenCameras();
    }

    /**
     * Restricts the camera list to the device UIDs listed in the supplied
     * group JSON object.
     *
     * @param group JSON object with "id", "name" and "uidds" keys
     */
    public final void selectGroup(JSONObject group) {
        cameras.clear();
        selectedUser = findLoggedInUser();
        selectedUserName = "";
        ArrayList<CameraDevice> all = new ArrayList<>();

        for (String key : (Set<String>) usersByUid.keySet()) {
            all.addAll(((UserPreferences) usersByUid.get(key)).entries);
        }

        try {
            selectedGroupId = group.getString("id");
            selectedGroupName = group.getString("name");

            JSONArray uidds = group.getJSONArray("uidds");

            // Results follow the group's uidd order. Each uidd adds every entry whose deviceId
            // matches exactly, so a device absent from all users is skipped.
            for (int i = 0; i < uidds.length(); ++i) {
                String uidd = uidds.getString(i);

                for (CameraDevice device : all) {
                    if (device.deviceId.contentEquals(uidd)) {
                        cameras.add(device);
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
            return;
        }

        loadHiddenCameras();
    }

    public final void selectUser(UserPreferences userPrefs) {
        // A null user is ignored, and the previous selection stays.
        if (userPrefs == null) {
            return;
        }

        selectedGroupId = "";
        selectedGroupName = "";
        selectedUser = userPrefs;
        selectedUserName = userPrefs.userName;
        // A new list is used so that later changes to cameras do not alter the user's entries. The
        // CameraDevice objects themselves are shared.
        cameras = new ArrayList(selectedUser.entries);
        loadHiddenCameras();
    }

    /** Selects the logged-in account's own cameras. */
    public final void selectMainAccount() {
        // When the logged-in uid has no entry, selectUser receives null and the selection stays
        // unchanged.
        selectUser(findLoggedInUser());
    }

    public final void sortCameras() {
        synchronized (visibleCameras) {
            try {
                // Any exception from the sort is swallowed, leaving the list in whatever order it
                // reached.
                Collections.sort(instance.visibleCameras, deviceComparator);
            } catch (Exception exc) {
                exc.toString();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Hidden camera persistence
    // -------------------------------------------------------------------------

    /** Reads the hidden-device ID list for the current user and group from SharedPreferences. */
    public final void loadHiddenCameras() {

        // hiddenCameraIds becomes an alias of the user's entryList, so clearing and refilling
        // entryList below changes it too.
        hiddenCameraIds = selectedUser.entryList;
        // The key is userToken, then groupSuffix, then "-ids". User "12" gives "12-ids" when a
        // user is selected, "12_0-ids" for all cameras and "12_7-ids" for group 7.
        String hidden = selectedUser.prefs.getString(selectedUser.userToken + instance.groupSuffix() + "-ids", "");
        // Cleared before refilling, so stale entries do not survive a key change.
        selectedUser.entryList.clear();

        // An empty stored value gives an empty list. "3:5:" splits into "3" and "5", because split
        // drops trailing empty strings.
        if (!hidden.equals("")) {
            Collections.addAll(selectedUser.entryList, hidden.split(":"));
        }

        refreshVisibleCameras();
    }

    /** Persists the hidden-device ID list of the selected user to SharedPreferences. */
    public final void saveHiddenCameras() {
        // Without a selected user there is no key to write, so nothing is stored.
        if (selectedUser == null) {
            return;
        }

        // The key is reset to "" and committed before the new value is built and committed.
        selectedUser.prefsEditor.putString(selectedUser.userToken + instance.groupSuffix() + "-ids", "").commit();
        StringBuilder sb = new StringBuilder();

        // Every id is followed by a colon, so "3" and "5" are stored as "3:5:", which
        // loadHiddenCameras reads back as the same two ids.
        for (int i = 0; i < selectedUser.entryList.size(); ++i) {
            sb.append(selectedUser.entryList.get(i));
            sb.append(":");
        }

        String encoded = sb.toString();
        selectedUser.prefsEditor.putString(selectedUser.userToken + instance.groupSuffix() + "-ids", encoded).commit();
    }

    // -------------------------------------------------------------------------
    // Users and devices
    // -------------------------------------------------------------------------

    public final void updateUsers(JSONObject result) throws JSONException {
        // Each key of the result is an account token whose object carries "alias", "devices" and
        // optionally "accountInfo".
        Iterator keys = result.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONObject userObj = result.getJSONObject(key);

            // Add or update the user record in the map
            if (!usersByUid.containsKey(key)) {
                // A new account gets a fresh UserPreferences. A known one keeps its entries and
                // hidden list and only has its name refreshed.
                String userName = userObj.getString("alias");
                UserPreferences newUser = new UserPreferences();
                newUser.userToken = key;
                newUser.userName = userName;
                usersByUid.put(key, newUser);
            } else {
                String userName = userObj.getString("alias");
                ((UserPreferences) usersByUid.get(key)).userName = userName;
            }

            // Cache account plan limits
            JSONObject accountInfo = result.optJSONObject(key);
            if (accountInfo != null) {
                accountInfo = accountInfo.optJSONObject("accountInfo");
                if (accountInfo != null) {
                    ((UserPreferences) usersByUid.get(key)).cache.timestamp = accountInfo.optLong("maxAge");
                    ((UserPreferences) usersByUid.get(key)).cache.flags = accountInfo.optInt("maxDevices");
                }
            }

            // Parse the device list from the response and merge into usersByUid entries
            UserPreferences currentUser = (UserPreferences) usersByUid.get(key);
            // A user without "devices" throws JSONException out of updateUsers, which stops
            // processing the remaining users, the cleanup and the save below.
            JSONObject devicesObj = userObj.getJSONObject("devices");
            // The stored phone uid tells this phone's own device apart from the other cameras.
            String ownUid = PelvilorUtils.getPhoneUid();
            ArrayList newEntries = new ArrayList();
            Iterator deviceKeys = devicesObj.keys();
            CameraDevice ownDevice = null;

            while (deviceKeys.hasNext()) {
                JSONObject deviceObject = devicesObj.getJSONObject((String) deviceKeys.next());
                // The permissions array is optional; a device without it gets no permission flags.
                JSONArray permissions = deviceObject.optJSONArray("permissions");

                // The uidd field combines account ID + node ID in the form "accountId.nodeId"
                String uidd = deviceObject.getString("uidd");

                // Reuse the existing camera record if already known, otherwise start a fresh one
                CameraDevice camera = currentUser.findEntry(uidd);
                if (camera == null) {
                    camera = new CameraDevice();
                    // Another device's new record joins entries. This phone's own device is marked
                    // recording, and refreshCameraInfo later uses that flag to start the
                    // background task.
                    if (ownUid.isEmpty() || !ownUid.equals(uidd)) {
                        currentUser.entries.add(camera);
                    } else {
                        camera.recording = true;
                        ownDevice = camera;
                    }
                }

                String phoneName = deviceObject.getString("phonename");
                String clientId = deviceObject.getString("adaptrCloudId");
                // The literal string "null" from the server becomes a real null name.
                if (clientId.contentEquals("null")) {
                    clientId = null;
                }
                camera.deviceId = uidd;

                // Apply the permission flags from the server
                for (int i = 0; permissions != null && i < permissions.length(); ++i) {
                    if ("r".equals(permissions.optString(i))) {
                        camera.hasMicrophone = true;
                    }
                    if ("a".equals(permissions.optString(i))) {
                        camera.hasSpeaker = true;
                    }
                    if ("v".equals(permissions.optString(i))) {
                        camera.nightVision = true;
                    }
                }

                camera.deviceKey = phoneName;
                // uidd must contain a dot, or the index throws. "12.3" gives group "3", the value
                // the hidden list and the settings URLs use.
                camera.group = uidd.split("\\.")[1];
                // Every listed device is enabled, so it passes the enabled test in
                // refreshVisibleCameras.
                camera.enabled = true;
                camera.name = clientId;
                newEntries.add(camera);
            }

            if (ownDevice != null) {
                currentUser.entries.add(ownDevice);
            }

            currentUser.entries.clear();
            // entries ends up holding the devices of this response in response order. Records of
            // devices the server no longer lists are dropped.
            currentUser.entries.addAll(newEntries);
            if (!ownUid.isEmpty()) {
                // The analytics device_id property is set from the phone uid whenever one is
                // stored.
                AnalyticsLogger.setUserProperty("device_id", ownUid);
            }
        }

        // Remove any users that are no longer returned by the API
        Iterator mapIterator = usersByUid.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<String, UserPreferences> entry = (Map.Entry) mapIterator.next();
            // Accounts missing from the response are removed, except the logged-in uid, which
            // stays even when the server returns nothing for it.
            if (!result.has(entry.getValue().userToken) && !entry.getValue().userToken.equals(uid)) {
                mapIterator.remove();
            }
        }

        // Persist the current set of stored users
        Set userIds = usersByUid.keySet();
        // Stores the keySet view itself. SharedPreferences requires that the stored set is not
        // modified afterwards, yet usersByUid keeps changing.
        prefsEditor.putStringSet("lastLoggedInUsers", userIds);
        prefsEditor.commit();
    }

    /** Queues one "send" settings event per key-value pair in {@code settings} via {@link MetadataQueue}. */
    public static void sendDeviceEvents(CameraDevice camera, JSONObject settings) throws JSONException {
        // A null settings object queues nothing.
        if (settings == null) return;
        JSONArray keys = settings.names();
        for (int i = 0; i < keys.length(); ++i) {
            String key = (String) keys.get(i);
            // Each key is sent with its value from opt, tagged with the camera's deviceKey and the
            // action "send".
            MetadataQueue.instance.addEvent(MetadataQueue.instance.eventBuilder.makeSettingsEvent(camera.deviceKey, "send", null, null, key, settings.opt(key)), true);
        }
    }

    /**
     * Links each {@link CameraRecord} of the camera to the {@link ClipItem}
     * with the same duration and back, then replaces the contents of
     * {@code camera.thumbs} with the linked records.
     */
    public static void linkAlertClips(CameraDevice camera) {
        // Nothing changes when either list is null or empty, so the existing links on the records
        // remain.
        if (camera.thumbs == null || camera.thumbs.isEmpty() || camera.streams == null || camera.streams.isEmpty()) {
            return;
        }

        ArrayList<CameraRecord> linked = new ArrayList<>();
        Iterator thumbIter = camera.thumbs.iterator();

        while (thumbIter.hasNext()) {
            CameraRecord thumb = (CameraRecord) thumbIter.next();
            Iterator clipIter = camera.streams.iterator();

            while (clipIter.hasNext()) {
                ClipItem clip = (ClipItem) clipIter.next();
                // A record's duration field holds the alert id matched against clip.alertId. With
                // a record whose duration is 42 and a clip whose alertId is 42, each gets a
                // reference to the other. When several clips match, the last one stays in
                // thumb.model.
                if (thumb.duration == clip.alertId) {
                    thumb.model = clip;
                    clip.record = thumb;
                }
            }

            // Every record is kept, matched or not, in its original order, so the list keeps the
            // same contents after the rebuild.
            linked.add(thumb);
        }

        camera.thumbs.clear();
        camera.thumbs.addAll(linked);
    }

    // -------------------------------------------------------------------------
    // SSO login
    // -------------------------------------------------------------------------

    public final JSONObject completeSsoLogin(String redirectUri, String codeVerifier, String code) {
        ApiClient client = apiClient;
        JSONObject response = null;
        if (client != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                JSONObject body = new JSONObject();
                body.put("redirect_uri", redirectUri);
                body.put("code_verifier", codeVerifier);
                body.put("code", code);
                // Posts the authorisation code with the PKCE code verifier to finish the sign-in.
                // Returns the parsed reply, or null on any failure.
                String result = HttpUtil.requestJsonWithHeaders(authenticatorUrl + "/sso/azure/end", "POST", body, null);
                response = new JSONObject(result);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return response;
    }

    /** Applies a successful SSO login response to the session and stores its tokens. */
    public final void applySsoLogin(JSONObject response) {
        // "result" must be present. A null result throws out of this method, and ssoRefreshLogin
        // and refreshSession catch that.
        JSONObject result = response.optJSONObject("result");
        result.optJSONObject("accountInfo");
        // optString gives "" for absent keys, so these fields become empty strings rather than
        // null.
        authToken = result.optString("authToken");
        this.email = result.optString("email");
        installerId = result.optString("installerid");
        result.optString("managementScope");
        managementType = result.optString("managementType");
        result.optString("provider");
        region = result.optString("region");
        // optInt gives 0 for a missing uid, so the session uid would become "0".
        uid = Integer.toString(result.optInt("uid"));
        String clientUidd = result.optString("clientUidd");
        AppConfig config = AppConfig.INSTANCE;
        config.loggerUrl = result.optString("logger");
        webLoginJson = result.optJSONObject("webLogin");
        config.loginDetails = new LoginDetails(result);
        result.optBoolean("britetorAllowed");
        // The region is substituted into the regionalAuthServer pattern. The result is saved as
        // the authenticator, so every later call that reads the preference goes to the regional
        // server.
        String authenticator = authenticatorUrl = String.format(regionalAuthServer, region);
        SharedPreferences.Editor editor = prefsEditor;
        editor.putString("authenticator", authenticator);
        editor.commit();
        AppServices.ssoLoggedIn = true;
        editor.putString("lastLoggedInUser", uid);
        editor.commit();
        // The server's clientUidd becomes the phone uid when present. Otherwise uid "42" gives
        // "42.1".
        if (clientUidd != null && !clientUidd.isEmpty()) {
            PelvilorUtils.setPhoneUid(clientUidd);
            config.uid = clientUidd;
        } else {
            PelvilorUtils.setPhoneUid(uid + ".1");
            config.uid = uid + ".1";
        }

        String userToken = uid;
        String userName = this.email;
        // Ensures the account exists in usersByUid before loadUsers, so findLoggedInUser can find
        // it even before devices arrive.
        if (!usersByUid.containsKey(userToken)) {
            UserPreferences userPrefs = new UserPreferences();
            userPrefs.userToken = userToken;
            userPrefs.userName = userName;
            usersByUid.put(userToken, userPrefs);
        }

        // These three calls block on the network in this order, so applySsoLogin must run off the
        // main thread.
        loadUsers();
        loadGroups();
        loadLicense();

        Context context = PelvilorApplication.appContext;
        String ownUid = config.uid;
        String loggerUrl = config.loggerUrl;
        AccountManager session = AccountManager.instance;
        // Starts push registration with the phone uid and logger URL that were just stored in
        // AppConfig.
        runBackgroundTask(context, ownUid, loggerUrl);
        // session is this same singleton, so these writes go through the same shared editor.
        SharedPreferences.Editor sessionEditor = session.prefsEditor;
        sessionEditor.putString("isLoggedIn", "true");
        sessionEditor.commit();
        sessionEditor.putString("user", session.email);
        sessionEditor.commit();
        try {
            // All four web-login values are read before any is staged, so a missing one stores
            // none of them and the exception is ignored.
            String loginToken = session.webLoginJson.getString("loginToken");
            String ssoRefreshToken = session.webLoginJson.getString("ssoRefreshToken");
            long webUid = session.webLoginJson.getLong("uid");
            String seriesId = session.webLoginJson.getString("seriesId");
            editor.putString("loginToken", loginToken);
            editor.putString("ssoRefreshToken", ssoRefreshToken);
            editor.putLong("uid", webUid);
            editor.putString("seriesId", seriesId);
            editor.commit();
        } catch (Exception e) {
        }
        AnalyticsLogger.logScreen(uid);
        // device_count is the size of the current selection, which these loads do not refill.
        AnalyticsLogger.setUserProperty("device_count", Integer.toString(cameras.size()));
    }

    /**
     * Logs in with Azure SSO tokens.
     *
     * @return the HTTP status, 307 when the server redirected to another authenticator, or 0 on failure
     */
    public final int ssoRefreshLogin(String idToken, String refreshToken) {
        SharedPreferences.Editor editor = prefsEditor;
        String[] phoneIds = phoneIdentifiers();
        int status = 0;
        // Prefers the stored phone ID over the Android ID, following the same rule as register.
        String phoneId = phoneIds[1] != null && !phoneIds[1].isEmpty() ? phoneIds[1] : phoneIds[0];
        String deviceName = PelvilorUtils.getDeviceMarketingName();
        String appVersion = PelvilorUtils.getVersionName();
        if (apiClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                JSONObject body = new JSONObject();
                body.put("refresh_token", refreshToken);
                body.put("id_token", idToken);
                // Each query value is URL-encoded, and String.valueOf turns a null value into the
                // text "null".
                String[] response = HttpUtil.requestRaw(authenticatorUrl + "/login/sso/azure/?phoneid=" + URLEncoder.encode(String.valueOf(phoneId), "UTF-8")
                        + "&phonename=" + URLEncoder.encode(String.valueOf(deviceName), "UTF-8")
                        + "&app_version=" + URLEncoder.encode(String.valueOf(appVersion), "UTF-8"), "POST", body, null);
                // response[0] holds the status as text and response[1] the body.
                int code = Integer.valueOf(response[0]);
                if (code == 200) {
                    JSONObject json = new JSONObject(response[1]);
                    String location = json.optString("location");
                    // A non-empty "location" means another authenticator should be used. It is
                    // saved, and 307 is returned without applying any login, so a second call goes
                    // to that server.
                    if (location != null && !location.isEmpty()) {
                        authenticatorUrl = location;
                        editor.putString("authenticator", location);
                        editor.commit();
                        return 307;
                    }
                    // If applying the login throws, the catch skips the assignment below and 0 is
                    // returned even though the status was 200.
                    applySsoLogin(json);
                }
                status = code;
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return status;
    }

    /** Refreshes the session with the stored web-login data. */
    public final boolean refreshSession() {
        String[] phoneIds = phoneIdentifiers();
        // Uses the same phone-ID choice as ssoRefreshLogin.
        String phoneId = phoneIds[1] != null && !phoneIds[1].isEmpty() ? phoneIds[1] : phoneIds[0];
        String deviceName = PelvilorUtils.getDeviceMarketingName();
        String appVersion = PelvilorUtils.getVersionName();
        if (apiClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                String response = HttpUtil.requestJsonWithHeaders(authenticatorUrl + "/login/refresh/?phoneid=" + URLEncoder.encode(String.valueOf(phoneId), "UTF-8")
                        + "&phonename=" + URLEncoder.encode(String.valueOf(deviceName), "UTF-8")
                        + "&app_version=" + URLEncoder.encode(String.valueOf(appVersion), "UTF-8"), "POST", webLoginJson, null);
                // The stored webLoginJson is the request body. A reply that fails to apply returns
                // false.
                applySsoLogin(new JSONObject(response));
            } catch (Exception e) {
                e.getMessage();
                return false;
            }
        }
        return true;
    }

    public final JSONObject startSsoLogin(String codeChallenge) {
        ApiClient client = apiClient;
        JSONObject response = null;
        if (client != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                JSONObject body = new JSONObject();
                // Sends a fixed state and redirect URI with the caller's PKCE code challenge.
                // Returns the parsed reply, or null on any failure.
                body.put("state", "vbbvnvbvnvbvnvbvn");
                body.put("redirect_uri", "https://app.camportal.example/sso/azure/app/end");
                body.put("code_challenge", codeChallenge);
                String result = HttpUtil.requestJsonWithHeaders(authenticatorUrl + "/sso/azure/start", "POST", body, null);
                response = new JSONObject(result);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return response;
    }

    // -------------------------------------------------------------------------
    // Login
    // -------------------------------------------------------------------------

    /**
     * Logs in with the stored credentials, or refreshes the session from the
     * web-login data when no password is stored.
     */
    public final synchronized boolean login() {
        // With no stored password, the web-login refresh is the only way in, and a missing
        // webLoginJson fails at once.
        if (password == null || password.isEmpty()) {
            if(webLoginJson==null)
                return false;
            try {
                return refreshSession();
            }catch(Exception e){

            }
        }
        ArrayList params = new ArrayList();

        // Build auth params based on the stored auth type
        if (loginType == 0) {
            // Facebook auth
            params.add(new BasicNameValuePair("version", "1.1"));
            // Login type 0 sends only version, token, app version and language. Type 1 adds email
            // and password. Any other type sends no credentials.
            params.add(new BasicNameValuePair("fb_token", null));
            params.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
            params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));

        } else if (loginType == 1) {
            // Email + password auth
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("version", "1.1"));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
            params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
        }

        try {
            this.authenticatorUrl = this.prefs.getString("authenticator", config.AppConfig.authServer);
            JSONObject response = this.apiClient.get(this.authenticatorUrl + "/login", params);
            // Stored before "result" is checked, so a failed login keeps the server's error text.
            this.lastErrorMessage = response.optString("err");
            JSONObject result = response.getJSONObject("result");

            // The server may redirect to another authenticator; retry there once
            if (result.has("location")) {
                this.authenticatorUrl = result.getString("location");
                this.prefsEditor.putString("authenticator", this.authenticatorUrl);
                this.prefsEditor.commit();
                response = this.apiClient.get(this.authenticatorUrl + "/login", params);
                result = response.getJSONObject("result");
            } else if (result.has("authenticator")) {
                // An "authenticator" value updates only the field, not the preference, so methods
                // that re-read the preference keep the old server.
                this.authenticatorUrl = result.getString("authenticator");
            }

            PelvilorUtils.applyRemoteSettings(result);
            // accountInfo, authToken, paymentServer, time and uid are required. Any one missing
            // throws and login returns false, even when the time value itself is unused.
            JSONObject accountInfo = result.getJSONObject("accountInfo");
            this.authToken = result.getString("authToken");
            this.paymentServerUrl = result.getString("paymentServer");
            result.getLong("time");
            System.currentTimeMillis();
            this.accountLimits.parse(accountInfo);
            this.uid = result.getString("uid");
            this.distributorId = result.optString("distributorid");
            // Missing categories give an empty array rather than keeping the previous list.
            this.emptyExtras = result.has("categories") ? result.getJSONArray("categories") : new JSONArray();
            this.installerId = result.optString("installerid");
            this.managementType = result.optString("managementType");
            result.optString("managementScope");

            // Use the distributor ID if that app's launch drawable exists; otherwise fall back to the installer ID.
            String mcConnectId = this.installerId;
            if (this.distributorId != "") {
                String preCheckDistId = this.distributorId;
                // The distributor id is used only when a drawable named
                // "id_<distributorId>_launch" exists. For distributor "77" that means
                // id_77_launch, and otherwise the installer id is kept.
                if (PelvilorUtils.getStaticIntField(R.drawable.class, "id_" + preCheckDistId + "_launch") > 0) {
                    mcConnectId = this.distributorId;
                }
            }

            // Staged here and written by the commit on the next statement's editor call.
            this.prefsEditor.putString("connectId", mcConnectId);
            SharedPreferences.Editor editor = this.prefsEditor;
            boolean isInstaller;
            // An installer id counts only when it is non-null, non-empty and not the text "null".
            if (this.installerId != null && !this.installerId.isEmpty() && !"null".equals(this.installerId)) {
                isInstaller = true;
            } else {
                isInstaller = false;
            }

            editor.putBoolean("ACCOUNT_IS_INSTALLER", isInstaller).commit();
            this.prefsEditor.putString("lastLoggedInUser", this.uid);
            this.prefsEditor.commit();

            // Add the user to the account map (or skip if already present)
            String userToken = this.uid;
            String userName = this.email;
            // Adds the own account before loadUsers, which then keeps it even if the server
            // returns no devices for it.
            if (!this.usersByUid.containsKey(userToken)) {
                UserPreferences userPrefs = new UserPreferences();
                userPrefs.userToken = userToken;
                userPrefs.userName = userName;
                this.usersByUid.put(userToken, userPrefs);
            }

            // All three load calls block, and cameras is not refilled by them, so device_count
            // reports the current selection.
            this.loadUsers();
            this.loadGroups();
            this.loadLicense();

            AnalyticsLogger.logScreen(this.uid);
            AnalyticsLogger.setUserProperty("device_count", Integer.toString(this.cameras.size()));
            AnalyticsLogger.setUserProperty("account_type", this.accountLimits.getType());
            AnalyticsLogger.setUserProperty("max_age", Long.toString(this.accountLimits.getMaxAge()));
            AnalyticsLogger.setUserProperty("max_devices", Integer.toString(this.accountLimits.getMaxDevices()));

        } catch (Exception e) {
            // Any exception returns false, and the fields already set by this attempt are kept.
            e.getMessage();
            return false;
        }

        // Process any purchase that was pending from the last session
        processPendingPurchase();
        return true;
    }

    public final String getAuthenticatorUrl() {
        // Reads the preference rather than the field, so it can differ from authenticatorUrl after
        // an "authenticator" result.
        return prefs.getString("authenticator", config.AppConfig.authServer);
    }

    public final String groupSuffix() {
        // Group 7 gives "_7" and the all-cameras id "0" gives "_0". An empty id, meaning a single
        // user is selected, gives "".
        return !selectedGroupId.contentEquals("") ? "_" + instance.selectedGroupId : "";
    }

    // -------------------------------------------------------------------------
    // User / account loading
    // -------------------------------------------------------------------------

    public final synchronized void loadUsers() {
        // Synchronised on the session like login and register, which call it while already holding
        // the lock.
        try {
            HashMap headers = new HashMap();
            headers.put("Authorization", "VistacamToken " + authToken);

            JSONObject response = apiClient.getWithHeaders(authenticatorUrl + "/devices", null, headers);

            lastErrorMessage = response.optString("err");
            // A reply without "result" throws. The catch then leaves usersByUid as it was.
            updateUsers(response.getJSONObject("result"));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Fetches viewer details for all known cameras. */
    public final void refreshCameraInfo() {
        ArrayList params = new ArrayList();
        synchronized (AccountManager.this) {
            // Any failure, including a missing required field or an account absent from
            // usersByUid, ends the whole pass, and the devices after it are not updated.
            try {
                HashMap headers = new HashMap();
                headers.put("Authorization", "VistacamToken " + AccountManager.this.authToken);
                JSONObject response = AccountManager.this.apiClient.getWithHeaders(AccountManager.this.authenticatorUrl + "/devices/viewerInfo", null, headers);
                JSONObject result = response.getJSONObject("result");
                Iterator keys = result.keys();

                while (keys.hasNext()) {
                    JSONObject accountNode = result.getJSONObject((String) keys.next());
                    JSONObject devices = accountNode.getJSONObject("devices");
                    Iterator deviceKeys = devices.keys();

                    while (deviceKeys.hasNext()) {
                        JSONObject device = devices.getJSONObject((String) deviceKeys.next());
                        String uidd = device.getString("uidd");
                        // The account token is the part before the dot. The inner catch-all hides
                        // a NullPointerException when that account is missing from usersByUid.
                        String userToken = uidd.split("\\.")[0];
                        UserPreferences userPrefs = (UserPreferences) AccountManager.this.usersByUid.get(userToken);
                        CameraDevice camera = userPrefs.findEntry(uidd);
                        // Devices unknown to the account's entries are skipped, so updateUsers
                        // must have run first.
                        if (camera != null) {
                            camera.userName = device.getString("wowza");
                            // host is built by prefixing loggerScheme to the "logger" value. It is
                            // the base URL that alert, clip and settings calls use.
                            camera.host = config.AppConfig.loggerScheme + device.getString("logger");
                            camera.password = device.getString("appVersion");

                            String phoneName = device.getString("phonename");
                            String apiKey = device.getString("streamname");
                            String location = device.getString("deviceType");
                            String phoneId = device.getString("phoneid");
                            String onvifUuid = device.optString("onvifUuid");
                            int analyticsEnabled = device.optInt("analyticsEnabled");
                            JSONArray zones = new JSONArray();

                            if (device.optJSONArray("tags") != null) {
                                zones = device.getJSONArray("tags");
                            }

                            camera.deviceKey = phoneName;
                            camera.apiKey = apiKey;
                            camera.regionCode = phoneId;
                            camera.model = location;
                            camera.serialNumber = onvifUuid;
                            camera.motionZones = zones;
                            camera.snapshotEnabled = analyticsEnabled == 1;
                            camera.analyticsId = device.optString("analyticsId");

                            try {
                                // A present hdmiEnabled sets hdmiEnabled from its value and
                                // cloudEnabled to true. A missing one sets both to false.
                                int isRecording = device.getInt("hdmiEnabled");
                                camera.hdmiEnabled = isRecording != 0;
                                camera.cloudEnabled = true;
                            } catch (JSONException e) {
                                camera.hdmiEnabled = false;
                                camera.cloudEnabled = false;
                            }

                            // For this phone's own device, AppConfig takes the device id, logger
                            // URL and stream server, and push registration restarts with them.
                            if (camera.recording) {
                                AppConfig config = AppConfig.INSTANCE;
                                String ownUid = config.uid = camera.deviceId;
                                String loggerUrl = config.loggerUrl = camera.host;
                                config.wowzaServer = camera.userName;
                                runBackgroundTask(PelvilorApplication.appContext, ownUid, loggerUrl);
                            }

                            // When the key is missing, motionEnabled and subscribed keep their
                            // previous values.
                            if (device.has("cloudRecordingEnabled")) {
                                int isRecording = device.getInt("cloudRecordingEnabled");
                                if (isRecording > 0) {
                                    camera.motionEnabled = true;
                                } else {
                                    camera.motionEnabled = false;
                                }
                                // the live view shows a camera's alerts, PTZ and talkback while it records to the cloud
                                camera.subscribed = camera.motionEnabled;
                            }
                        }
                    }
                }
            } catch (Exception e2) {
            }
        }
    }

    /** Loads the user's camera groups into {@link #groups}. */
    public final void loadGroups() {

        // For uid "42" the URL is authenticatorUrl followed by "/users/42/groups".
        String getGroupsUrl = String.format("%s/users/%s/groups", authenticatorUrl, uid);

        ArrayList params = new ArrayList();
        HashMap headers = new HashMap();
        headers.put("Authorization", "VistacamToken " + authToken);

        HttpUtil.Request getGroups = new HttpUtil.Request("GET", getGroupsUrl, null, headers, params);
        // Blocks until the request completes.
        HttpUtil.Response response = (HttpUtil.Response) getGroups.toTask().blockingGet();

        if (PelvilorUtils.isSuccessStatus(response.code)) {
            try {
                // A body that is not a JSON array keeps the previous groups.
                groups = new JSONArray(response.body);
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    /** @return true if any known account has cameras */
    public final boolean hasCameras() {
        Set<String> keySet = usersByUid.keySet();
        for (String key : keySet) {
            // True as soon as one account has a camera. An empty map gives false.
            if (((UserPreferences) usersByUid.get(key)).entries.size() > 0) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Camera status
    // -------------------------------------------------------------------------

    /**
     * Requests the status of the supplied cameras, grouped by server URL, and
     * applies the result back onto the camera objects.
     */
    public final void requestStatus(ArrayList<CameraDevice> cameras) {
        // Cameras are grouped by the server base URL used as the key, and one status request is
        // made per server.
        HashMap<String, ArrayList<CameraDevice>> urlmap = PelvilorUtils.groupByUid(cameras);
        Set keySet = urlmap.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // The catch is inside the loop, so a failure for one server does not stop the others.
            try {
                ArrayList params = new ArrayList();
                ArrayList<CameraDevice> userCameras = (ArrayList) urlmap.get(key);
                Iterator cameraIter = userCameras.iterator();

                while (cameraIter.hasNext()) {
                    CameraDevice camera = (CameraDevice) cameraIter.next();
                    // Each camera is sent as a repeated "uidd" parameter.
                    params.add(new BasicNameValuePair("uidd", camera.getDeviceId()));
                }

                HashMap headers = new HashMap();
                headers.put("Authorization", "VistacamToken " + authToken);

                JSONObject result = apiClient.getWithHeaders(key + "/cameras/status", params, headers);
                result.toString(2);
                JSONArray normalized = new JSONArray();
                JSONObject wrapper = result.optJSONObject("result");

                if (wrapper != null) {
                    // The result is nested three levels deep, and every innermost value is
                    // collected. For example, {"12":{"3":{"s":X}}} contributes X.
                    for (Iterator upperIter = wrapper.keys(); upperIter.hasNext(); ) {
                        String upper = (String) upperIter.next();
                        JSONObject lower = wrapper.getJSONObject(upper);
                        for (Iterator lowerIter = lower.keys(); lowerIter.hasNext(); ) {
                            String deepest = (String) lowerIter.next();
                            JSONObject status = lower.getJSONObject(deepest);

                            for (Iterator statusIter = status.keys(); statusIter.hasNext(); ) {
                                String object = (String) statusIter.next();
                                normalized.put(status.get(object));
                            }
                        }
                    }

                }

                JSONArray errors = result.optJSONArray("errors");
                if (errors != null) {
                    for (int e = 0; e < errors.length(); ++e) {
                        for (Iterator errorIter = errors.getJSONObject(e).keys(); errorIter.hasNext(); ) {
                            String keyName = (String) errorIter.next();
                            CameraDevice cam = PelvilorUtils.findDeviceByUid(keyName);
                            // Every device named in an error entry is given status 2 through
                            // describeStatus.
                            cam.setStatus(CameraDevice.describeStatus(2));
                        }
                    }

                }

                // The flattened list is applied to the devices after any errors have been marked.
                PelvilorUtils.applyDeviceList(normalized);

            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    /** Refreshes status for all currently visible cameras. */
    public final void refreshStatus() {
        // Passes the live visibleCameras list without taking its lock.
        this.requestStatus(visibleCameras);
    }

    /** Deletes all alerts of the camera on the server and clears them locally. */
    public final void deleteAllAlerts(CameraDevice camera) {
        // A null camera makes no request.
        if (camera == null) {
            return;
        }

        ArrayList params = new ArrayList();
        ArrayList cached = new ArrayList();
        params.add(new BasicNameValuePair("uid", camera.getDeviceId()));
        params.add(new BasicNameValuePair("token", authToken));

        try {
            // The local list is cleared only when the request does not throw.
            apiClient.get(camera.getHost() + "/delallalerts", params);
            camera.getThumbs().clear();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Deletes one alert on the server and removes it from the camera's list. */
    public final void deleteAlert(long alertId, CameraDevice camera) {
        if (camera == null) {
            return;
        }

        ArrayList params = new ArrayList();
        ArrayList cached = new ArrayList();
        params.add(new BasicNameValuePair("uid", camera.getDeviceId()));
        params.add(new BasicNameValuePair("id", Long.toString(alertId)));
        params.add(new BasicNameValuePair("token", authToken));

        try {
            apiClient.get(camera.getHost() + "/delalert", params);

            for (int index = 0; index < camera.getThumbs().size(); ++index) {
                // Records are matched by their duration field, which holds the alert id, the same
                // field linkAlertClips uses.
                if (((CameraRecord) camera.getThumbs().get(index)).getDuration() == alertId) {
                    camera.getThumbs().remove(index);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Loads the dates that have alerts for the camera. */
    public final void loadAlertCount(CameraDevice camera) {

        try {
            float offset = camera.getTimezoneOffset();
            String uidd =  camera.getDeviceId();
            String host = camera.getHost();
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("uid", uidd));
            // The camera's timezone offset goes as a float string, for example -5 becomes "-5.0".
            params.add(new BasicNameValuePair("tz", Float.toString(offset)));
            params.add(new BasicNameValuePair("token", authToken));
            // Sends the selected user's plan age limit. A null selectedUser throws, and the catch
            // leaves the tags unchanged.
            params.add(new BasicNameValuePair("maxage", Long.toString(selectedUser.cache.getTimestamp())));
            JSONArray alerts = apiClient.get(host + "/alertcount", params).getJSONArray("result");
            ArrayList<String> days = new ArrayList<>();
            for (int i = 0; i < alerts.length(); i++) {
                JSONObject alert = alerts.getJSONObject(i);
                try {
                    // Entries without "alertdate" are skipped.
                    days.add(alert.getString("alertdate"));
                } catch (Exception e) {
                }
            }
            // Replaces the camera's tags with the list of alert dates.
            camera.setTags(days);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fetches a page of motion alerts for one camera and adds them to its list.
     *
     * @param camera  the camera whose alerts are being loaded
     * @return true if no new alerts were added
     */
    public final boolean loadAlerts(CameraDevice camera, long startEpochMs, long endEpochMs, HashSet britetorFilters, int limit) {
        try {
            ArrayList<CameraRecord> existingAlerts = camera.getThumbs();
            int countBefore = existingAlerts.size();
            String uidd = camera.getDeviceId();
            String host = camera.getHost();
            ArrayList queryParams = new ArrayList();

            queryParams.add(new BasicNameValuePair("uid", uidd));
            queryParams.add(new BasicNameValuePair("offset", "0"));
            // A limit of 0 means the default page size of 60.
            if (limit == 0) {
                queryParams.add(new BasicNameValuePair("limit", Integer.toString(60)));
            } else {
                queryParams.add(new BasicNameValuePair("limit", Integer.toString(limit)));
            }
            queryParams.add(new BasicNameValuePair("token", authToken));

            // Maximum age filter based on the user's plan
            queryParams.add(new BasicNameValuePair("maxage", Long.toString(selectedUser.cache.getTimestamp())));

            if (startEpochMs > 0) {
                // Seconds, plus one day
                long startSeconds = (startEpochMs / 1000) + (3600 * 24);
                queryParams.add(new BasicNameValuePair("startt", Long.toString(startSeconds)));
            } else {
                queryParams.add(new BasicNameValuePair("startt", "0"));
            }

            if (endEpochMs > 0) {
                // Seconds, plus one day
                long endSeconds = (endEpochMs / 1000) + (3600 * 24);
                queryParams.add(new BasicNameValuePair("endt", Long.toString(endSeconds)));
            } else if (existingAlerts.size() > 0 && existingAlerts.get(existingAlerts.size() - 1) != null) {
                long endSeconds = existingAlerts.get(existingAlerts.size() - 1).getStartTime() / 1000;
                queryParams.add(new BasicNameValuePair("endt", Long.toString(endSeconds)));
            }


            // Add the selected filter parameters
            BritetorUtils.addBritetorParams(queryParams, britetorFilters);

            // Fetch the array of raw alert JSON objects from the camera's alert endpoint
            JSONArray rawAlerts = apiClient.get(host + "/alert", queryParams).getJSONArray("result");

            for (int i = 0; i < rawAlerts.length(); i++) {
                JSONObject rawAlert = rawAlerts.getJSONObject(i);
                // Failures are handled per alert, so one bad entry does not drop the rest of the
                // page.
                try {
                    String hostName = camera.getNodeId();
                    PelvilorUtils.addEventFromJson(rawAlert, camera, ((UserPreferences) usersByUid.get(hostName)).cache, false);
                } catch (Exception e2) {
                }

            }
            // Load the camera's clips if needed, then link them to the alerts
            if (camera.getStreams() == null) {
                loadClips(camera);
            }
            linkAlertClips(camera);

            // True when the page added nothing, for example at the end of the history. Errors
            // return false.
            return countBefore == existingAlerts.size();

        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /** Loads the camera's clips that are allowed or shared. */
    public final void loadClips(CameraDevice camera) {
        try {
            // A list is created first, so that added clips collect on the camera even if this call
            // fails.
            if (camera.getStreams() == null) {
                camera.setStreams(new ArrayList());
            }

            ArrayList<ClipItem> streamsBefore = camera.getStreams();
            int countBefore = streamsBefore.size();
            String uidd =  camera.getDeviceId();
            String host =  camera.getHost();
            ArrayList queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("uid", uidd));
            queryParams.add(new BasicNameValuePair("token", authToken));
            queryParams.add(new BasicNameValuePair("version", "1.1"));
            JSONArray clips = apiClient.get(host + "/listclips", queryParams).getJSONArray("result");
            clips.toString(2);

            for (int i = 0; i < clips.length(); i++) {
                JSONObject clip = clips.getJSONObject(i);
                clip.toString(2);

                try {
                    int allowPelvilor = clip.getInt("allowmanything");
                    int shared = clip.getInt("shared");
                    // Only clips with a non-zero "allowmanything" or "shared" are added. A clip
                    // missing either field is skipped.
                    if (allowPelvilor != 0 || shared != 0) {
                        PelvilorUtils.addPublicClipFromJson(clip, streamsBefore, accountLimits);
                    }
                } catch (Exception e2) {
                }
            }
            int countAfter = streamsBefore.size();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** Asks the camera's logger to fetch its settings. */
    public final void fetchSettings(CameraDevice camera) {

        if (apiClient == null) {
            return;
        } else {
            try {
                // Asks the camera's logger to fetch its settings. The result is discarded and
                // every failure is ignored.
                String result = apiClient.get(camera.host + "/fetchsettings?uid=" + camera.deviceId, null).getString("result");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the settings of a single camera from its logger.
     */
    public final JSONObject fetchCameraSettings(CameraDevice camera) {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uid", camera.getDeviceId()));
        params.add(new BasicNameValuePair("token", authToken));

        if (apiClient != null) {
            try {
                // Returns the "result" object from the logger, or null on any failure.
                JSONObject result = apiClient.get(camera.getHost() + "/getsettings", params).getJSONObject("result");
                return result;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Loads the camera's settings, then its viewer settings and, where those
     * are not enough, its camera settings from the authenticator.
     *
     * @return true if settings were applied
     */
    public final boolean loadCameraSettings(CameraDevice camera) {

        // The logger is asked to fetch first, then read. Without logger settings, false is
        // returned before any authenticator call.
        this.fetchSettings(camera);
        JSONObject info = this.fetchCameraSettings(camera);
        if (info != null) {
            camera.info = info;
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("uid", camera.getDeviceId()));
            params.add(new BasicNameValuePair("token", authToken));
            SharedPreferences prefs = this.prefs;

            JSONObject settingsResult;
            if (apiClient != null) {
                try {
                    this.authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                    HashMap headers = new HashMap();
                    headers.put("Authorization", "VistacamToken " + this.authToken);
                    // Viewer settings are tried first, using both the uid and token parameters and
                    // the Authorization header.
                    JSONObject response = this.apiClient.getWithHeaders(this.authenticatorUrl + "/viewer/" + camera.getNodeId() + "/" + camera.getGroup() + "/settings", params, headers);
                    settingsResult = response.getJSONObject("result");
                } catch (Exception e) {
                    settingsResult = null;
                }
            } else {
                settingsResult = null;
            }

            if (settingsResult != null) {
                try {
                    // getJSONObject throws when either key is missing, so control falls through to
                    // the camera settings.
                    JSONObject userSettings = settingsResult.getJSONObject("userSettings");
                    JSONObject userScheduleInfo = settingsResult.getJSONObject("userScheduleInfo");
                    if (userSettings == null) {
                        return false;
                    }
                    camera.setSettings(userSettings);
                    if (userScheduleInfo != null) {
                        camera.setExtras(userScheduleInfo);
                    }
                    // Returns true only when the camera reports user settings after they are
                    // applied. Otherwise the camera settings are tried.
                    if (camera.hasUserSettings()) {
                        return true;
                    }
                } catch (Exception e) {
                    // fall through
                }
            }
            // Otherwise try the camera settings
            ArrayList cameraParams = new ArrayList();
            cameraParams.add(new BasicNameValuePair("uid", camera.getDeviceId()));
            cameraParams.add(new BasicNameValuePair("token", authToken));
            JSONObject cameraJson = null;
            if (apiClient != null) {
                try {
                    this.authenticatorUrl = prefs.getString("authenticator", config.AppConfig.authServer);
                    HashMap headers = new HashMap();
                    headers.put("Authorization", "VistacamToken " + this.authToken);
                    JSONObject response = this.apiClient.getWithHeaders(this.authenticatorUrl + "/camera/" + camera.getNodeId() + "/" + camera.getGroup() + "/settings", cameraParams, headers);
                    cameraJson = response.getJSONObject("result");
                } catch (Exception e) {
                    cameraJson = null;
                }
            }

            if (cameraJson != null) {
                try {
                    // A reply without cameraSettings or cameraScheduleInfo throws and returns
                    // false.
                    JSONObject cameraSettings = cameraJson.getJSONObject("cameraSettings");
                    JSONObject cameraScheduleInfo = cameraJson.getJSONObject("cameraScheduleInfo");
                    if (cameraSettings != null) {
                        camera.setConfig(cameraSettings);
                        if (cameraScheduleInfo != null) {
                            camera.setState(cameraScheduleInfo);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** @return the preferences of the logged-in account, or null */
    public final UserPreferences findLoggedInUser() {
        UserPreferences loggedInUser = null;
        Set<String> keySet = usersByUid.keySet();
        for (String account : keySet) {
            // Returns null when uid is null or has no entry.
            if (account.equals(uid)) {
                return (UserPreferences) usersByUid.get(account);
            }
        }
        return loggedInUser;
    }

    // -------------------------------------------------------------------------
    // Branding
    // -------------------------------------------------------------------------

    public final void applyColours(Context context) {
        AccountManager session = AccountManager.instance;
        // Reset on every call, so an earlier distributor or installer colour does not persist.
        session.primaryColour = "#40a5b4";
        session.accentColour = "#424143";
        customColours = false;

        // Distributor-specific colours from string resources (0 if missing)
        int cColour = PelvilorUtils.getStaticIntField(R.string.class, "cctv_colour_" + session.distributorId);
        if (cColour != 0) {
            // A single colour for the distributor applies to both
            session.primaryColour = PelvilorUtils.getTranslatedString(context, cColour);
            session.accentColour = PelvilorUtils.getTranslatedString(context, cColour);
            customColours = true;
        } else {
            // Otherwise check for button and nav colours separately
            int cColourOne = PelvilorUtils.getStaticIntField(R.string.class, "cctv_button_colour_" + session.distributorId);
            if (cColourOne != 0) {
                session.primaryColour = PelvilorUtils.getTranslatedString(context, cColourOne);
                customColours = true;
            }
            int cColourTwo = PelvilorUtils.getStaticIntField(R.string.class, "cctv_nav_colour_" + session.distributorId);
            if (cColourTwo != 0) {
                session.accentColour = PelvilorUtils.getTranslatedString(context, cColourTwo);
                customColours = true;
            }
        }
        // If no distributor-specific colours were set, apply installer colours
        if (!customColours) {
            // Installer colours apply only when no distributor resource matched, and the text
            // "null" is ignored.
            if (session.installerColour != null && !session.installerColour.isEmpty() && !session.installerColour.contentEquals("null")) {
                session.primaryColour = new String(session.installerColour);
            }
            if (session.installerSecondaryColour != null && !session.installerSecondaryColour.isEmpty() && !session.installerSecondaryColour.contentEquals("null")) {
                session.accentColour = new String(session.installerSecondaryColour);
            }
        }

        Account account = (Account) AppServices.getAccount();
        // The account's colours are rebuilt only when either colour differs from what it currently
        // holds.
        boolean colourChanged = !(session.primaryColour.equals(account.colours.primary) && session.accentColour.equals(account.colours.secondary));
        if (colourChanged) {
            Account current = (Account) AppServices.getAccount();
            current.colours = current.buildColours();
        }
    }

    // -------------------------------------------------------------------------
    // Installer
    // -------------------------------------------------------------------------

    /**
     * Loads the installer's contact details and branding.
     */
    public final void loadInstaller() {
        SharedPreferences.Editor editor = prefsEditor;
        AccountManager session = AccountManager.instance;
        // All installer fields are cleared first, so an account without an installer ends with
        // nulls and applyColours falls back to the defaults.
        session.installerEmail = null;
        session.installerName = null;
        session.installerPhone = null;
        session.installerLogo = null;
        session.installerColour = null;
        session.installerSecondaryColour = null;
        session.launchLogo = null;

        String sessionInstallerId = session.installerId;
        // An empty or null installer id makes no request.
        if (sessionInstallerId != null && !sessionInstallerId.equals("")) {
            try {
                ArrayList params = new ArrayList();
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("installerid", installerId));
                params.add(new BasicNameValuePair("token", authToken));

                JSONObject response = apiClient.get(authenticatorUrl + "/installer", params);
                response.toString(2);

                JSONObject resultObj = response.getJSONObject("result");
                // Every field is required. The first missing one stops the rest, and the exception
                // is swallowed, so the fields set before it remain.
                session.installerEmail = resultObj.getString("email");
                session.installerName = resultObj.getString("name");
                session.installerPhone = resultObj.getString("phone");
                String installerCo = resultObj.getString("company");
                String installerInfo = resultObj.getString("info");
                session.installerLogo = resultObj.getString("logo");
                session.installerColour = resultObj.getString("colour");
                session.installerSecondaryColour = resultObj.getString("secondaryColour");
                session.launchLogo = resultObj.getString("launchLogo");
                // The launch logo URL is kept in preferences so it can be read before a login.
                editor.putString("launchLogoUrl", launchLogo);
                editor.commit();

            } catch (Exception e) {
            }
        }

    }

    /** Loads the installer's users into {@link #users}. */
    public final void loadInstallerUsers() {
        // Only management type "i" loads users. The list is replaced when the request succeeds and
        // kept when it fails.
        if (!AccountManager.instance.managementType.equals("i")) {
            return;
        } else {
            try {
                ArrayList params = new ArrayList();
                params.add(new BasicNameValuePair("manageruid", AccountManager.this.uid));
                params.add(new BasicNameValuePair("installerid", AccountManager.this.installerId));
                params.add(new BasicNameValuePair("token", AccountManager.this.installerToken));
                JSONObject response = AccountManager.this.apiClient.get(AccountManager.this.authenticatorUrl + "/users", params);
                AccountManager.this.users.toString(2);
                AccountManager.this.users = response.getJSONArray("result");
            } catch (Exception e) {
            }
        }
    }

    // -------------------------------------------------------------------------
    // Community clips
    // -------------------------------------------------------------------------

    /**
     * Fetches a page of community clips into the clip index.
     *
     * @param sort      sort key
     * @param category  category number, or -1 for all
     * @param loadMore  when clips are already loaded, whether to fetch older ones
     */
    public final void loadCommunityClips(String sort, int category, boolean loadMore) throws JSONException {
        String categoryId = "";
        String deviceId = "";
        String host = "";
        // The last local camera in the list wins. With none, host is "" and the request URL has no
        // server part.
        for (CameraDevice camera : cameras) {
            if (camera.isLocal()) {
                host = camera.getHost();
                deviceId = camera.getDeviceId();
            }
        }
        ItemIndex index = clipCache;
        ArrayList<ClipItem> clips = null;
        if (category != -1) {
            // Maps the category position to its id. A null id leaves clips null, so the request is
            // made as a first page.
            categoryId = ItemIndex.getIdAt(category);
            if (categoryId != null) {
                clips = index.query(categoryId, sort);
            }
        } else {
            clips = index.query(null, sort);
        }
        String createdBefore;
        // With nothing cached, clips newer than now are fetched. With a cache, the call returns
        // unless loadMore is set, and then it fetches clips created before the one pickFirst
        // gives.
        if (clips == null) {
            createdBefore = Long.toString(System.currentTimeMillis());
        } else {
            if (!loadMore) {
                return;
            }
            ClipItem oldest = ItemIndex.pickFirst(clips);
            createdBefore = oldest != null ? Long.toString(oldest.getCreatedAt()) : Long.toString(System.currentTimeMillis());
        }
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("uid", deviceId));
        params.add(new BasicNameValuePair("sort", sort));
        // Float.MAX_VALUE means no rank cutoff.
        params.add(new BasicNameValuePair("rankbelow", Float.toString(Float.MAX_VALUE)));
        params.add(new BasicNameValuePair("createdbefore", createdBefore));
        params.add(new BasicNameValuePair("limit", Integer.toString(60)));
        params.add(new BasicNameValuePair("token", authToken));
        if (category != -1) {
            params.add(new BasicNameValuePair("categoryid", categoryId));
        }
        String url = host + "/communityclips";
        // A reply without a "result" array adds nothing.
        JSONArray array = apiClient.get(url, params).optJSONArray("result");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    ClipItem clip = ClipItem.fromJson(object);
                    // Each clip is stored in the index under its own category id, which is the
                    // source for later queries.
                    index.add(clip.getCategoryId(), clip);
                }
            }
        }
    }

}
