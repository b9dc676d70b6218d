/*
 * Static helpers shared across the app: typed SharedPreferences access with loose type conversion,
 * parsing server JSON into event and clip lists, reconciling camera settings with the server by
 * timestamp, logging out by clearing global account state, and small UI, network and encoding
 * helpers. The preference getters all go through getPreferenceValue and then the toBoolean, toInt,
 * toLong and toStringValue converters, and applySettingsResponse uses valuesEqual, which is built
 * on those same converters. Many methods read or change the singleton AccountManager.instance and
 * the AppConfig statics, so account state is shared by every caller. The font fields are loaded
 * from assets when the class first initialises, so PelvilorApplication.appContext must already be
 * set before any member is used.
 */
package app.pelvilor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;

import app.header.AlertVideoProxy;
import app.live.MetadataQueue;
import app.camera.CameraController;
import app.core2.AccountManager;
import app.core2.ApiClient;
import app.core2.ConnectionReaper;
import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.ClipItem;
import app.core2.ElapsedTracker;
import app.core2.HttpUtil;
import app.core2.ImageLoaderHelper;
import app.core2.SettingsSync;
import app.core2.AccountPlan;
import app.devicesetup.XvrDevice;
import app.ui.handlers.BaseActivity;
import account.Account;
import app.recording.CameraConfig;
import util.IoUtils;
import androidx.core.content.ContextCompat;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;
import com.pelvilor.manythingviewer.Classes.CookieHelper;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.utils.OpenSSLWrapper;
import com.pelvilor.utils.PreferenceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ========================================================================
 * PelvilorUtils — General utilities
 * ========================================================================
 */
public final class PelvilorUtils {

    /**
     * Empty marker type for the object held in cameraCallback. applySettingsResponse casts that
     * object to ActivityCamera, so anything assigned there must be an ActivityCamera or the cast
     * throws ClassCastException.
     */
    public interface CameraCallback { }

    /** Start time in milliseconds */
    public static long startTime = System.currentTimeMillis();
    /** Last time in ms that we checked for storage space */
    public static long lastStorageCheck;
    /** If we have enough storage space */
    public static boolean hasEnoughSpace;
    public static long pendingTimestamp;
    /** Suppresses prepending new events to the start of an event list */
    public static boolean suppressPrepend = false;
    /** Activity to callback during messages */
    public static CameraCallback cameraCallback;
    /** Debug build flag, off in release builds */
    public static boolean DEBUG = false;

    /** Regular font */
    public static final Typeface fontRegular =
            Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(),
                    "fonts/GT-Walsheim/GT-Walsheim-Regular.otf");
    /** Separately loaded copy of the regular font */
    public static final Typeface fontRegularCopy =
            Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(),
                    "fonts/GT-Walsheim/GT-Walsheim-Regular.otf");
    /** Bold font */
    public static final Typeface fontBold =
            Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(),
                    "fonts/GT-Walsheim/GT-Walsheim-Bold.otf");
    /** Default regular font */
    public static final Typeface fontDefault = fontRegular;
    /** Default bold font */
    public static final Typeface fontBoldDefault = fontBold;

    /**
     * Chooses the version string by install source. Source 2 inserts "m" at index 8, just before
     * the opening parenthesis, so "12.5.5 a(996)" becomes "12.5.5 am(996)". Source 1 and any other
     * value return the string unchanged. getInstallSource may be called twice, and each call
     * queries the package manager.
     */
    public static String getVersionName() {
        if (getInstallSource() == 1) {
            return "12.5.5 a(996)";
        }

        else if (getInstallSource() == 2) {
            StringBuffer str = new StringBuffer("12.5.5 a(996)");
            str.insert(8, "m");
            return str.toString();
        }
        else
            return "12.5.5 a(996)";

    }

    /**
     * @return The application label, or translated variant of it.
     */
    public static String getAppLabel() {
        // Reads the label from the application's manifest info through the global application
        // context, so no Activity is needed.
        Context context = PelvilorApplication.appContext;
        ApplicationInfo ai = context.getApplicationInfo();
        int stringId = ai.labelRes;

        // A labelRes of 0 means the label was given as literal text rather than as a string
        // resource, so the non-localized text is returned and no translation applies.
        if (stringId == 0) {
            return ai.nonLocalizedLabel.toString();
        }

        return context.getString(stringId);
    }

    /**
     * Encrypts a string using password
     * @param input plaintext.
     * @param key password.
     * @return base64 encoded, AES-256 encrypted input.
     */
    public static String encryptAes256Base64(String input, String key) {
        // OpenSSLWrapper produces the cipher bytes. Base64.DEFAULT breaks its output with a
        // newline every 76 characters, and replaceAll strips those breaks so the result is a
        // single line.
        return Base64.encodeToString(OpenSSLWrapper.aes256Encrypt(input, key), Base64.DEFAULT).replaceAll("\\n", "");
    }

    /**
     * Search for a device by matching its uid (for devices that have group ids).
     * @param uid The uid of the device, in format nodeId.group.
     * @return The camera device object.
     */
    public static CameraDevice findDeviceByUid(final String uid) {
        // Linear scan of AccountManager's camera list that compares deviceId exactly,
        // case-sensitive, with uid. The first match wins and entries with a null deviceId are
        // skipped. Null is returned when the list is null or nothing matches, and applyDeviceList
        // relies on that null to ignore unknown devices.
        if (AccountManager.instance.cameras != null) {
            for (int i = 0; i < AccountManager.instance.cameras.size(); ++i) {
                if (AccountManager.instance.cameras.get(i).deviceId != null
                        && AccountManager.instance.cameras.get(i).deviceId.equals(uid)) {
                    return AccountManager.instance.cameras.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Map a unique device model name that Android reports to a friendly
     * description that can be displayed to the user
     * @return friendly name for known models, otherwise the model name itself
     */
    public static String getDeviceMarketingName() {
        // Build.MODEL is matched exactly against a fixed set of model codes, and two of the codes
        // share one name. Any unlisted model is returned unchanged.
        switch(Build.MODEL) {
            case "KFASWI": return "Fire HD 7";
            case "KFTBWI": return "Kindle Fire HD 10";
            case "KFSAWI": case "KFSAWA": return "Fire HDX 8.9";
            case "KFFOWI": return "Fire";
            case "KFGIWI": return "Kindle Fire HD 8";
            case "KFARWI": return "Fire HD 6";
            case "KFMEWI": return "Fire HD 8";
            default: return Build.MODEL;
        }
    }

    /**
     * Helper method to get the value of a public static int field from a class using reflection.
     *
     * @param aClass The class to get the field from
     * @param fieldName The name of the field
     * @return The value of the field in form of an int
     */
    public static int getStaticIntField(Class aClass, String fieldName)
    {
        try
        {
            // getDeclaredField finds only fields declared by aClass itself, not inherited ones.
            // Passing the Field as the receiver of getInt works because the receiver is ignored
            // for static fields.
            Field field = aClass.getDeclaredField(fieldName);
            return field.getInt(field);
        }
        catch (Exception e)
        {
            // Any failure yields 0: a missing name, a non-int field or an access error. Callers
            // cannot tell this apart from a field whose value really is 0.
            return 0;
        }
    }
    /**
     * Groups devices by each device's host field rather than by uid, and keeps list order within
     * each group. A null list gives an empty map and null elements are skipped. Devices with a
     * null host share the null key, which HashMap permits.
     */
    public static HashMap<String, ArrayList<CameraDevice>> groupByUid( ArrayList<CameraDevice> list) {
        HashMap<String, ArrayList<CameraDevice>> map = new HashMap<>();

        // group the devices into one list per distinct host
        if (list != null) {
            for (CameraDevice elem : list) {
                if (elem != null) {
                    String key = elem.host;
                    if (!map.containsKey(key))
                        map.put(key, new ArrayList<CameraDevice>());
                    map.get(key).add(elem);
                }
            }
        }


        return map;
    }

    /**
     * Get the correct typeface for the current app style/locale. This may not match index 0..n
     * @param idx The index of the typeface to get
     * @return The typeface for given index
     */
    public static Typeface getTypefaceByIndex(int idx) {
        // Indices outside 0..4 keep the default regular font. fontDefault and fontBoldDefault are
        // the same objects as fontRegular and fontBold, so indices 0 and 3 return one typeface and
        // 2 and 4 return another. Only index 1 gives the separately loaded regular copy.
        Typeface font = fontRegular; // default
        switch (idx) {
            case 0:
                font = fontRegular; break;
            case 1:
                font = fontRegularCopy; break;
            case 2:
                font = fontBold; break;
            case 3:
                font = fontDefault; break;
            case 4:
                font = fontBoldDefault; break;
        }

        return font;
    }



    /**
     * Convenience method for getting a translated string
     * @param con Context for string
     * @param id The identifier of the string to translate
     * @return The translated string
     */
    public static String getTranslatedString(Context con, int id) {
        // A null context yields the empty string instead of throwing. Otherwise the resource text
        // is looked up first, and AppConfig's translate receives that text, not the resource id.
        String translatedStr = "";
        if (con != null) {
            translatedStr = AppConfig.getInstance().translate(con.getString(id));
        }

        return translatedStr;
    }

    /**
     * Get the device's uid. Same for whole account.
     * @return The phone uid
     */
    public static String getPhoneUid() {
        // Returns "" when no uid has been stored. setPhoneUid writes this key and logout clears it
        // along with the other preferences. Both logout and initPreferences expect the
        // "nodeId.group" form, with a dot.
        return (AccountManager.instance.prefs.getString("phoneUID", ""));
    }

    /**
     * Convenience method to grant read and write permissions for a specific URI.
     *
     * @param uri The URI to grant permissions for.
     * @param shareIntent The intent to send the data with.
     */
    public static void grantUriPermissionsForIntent(Uri uri, Intent shareIntent) {
        // Every activity that can handle shareIntent is granted read and write access to uri,
        // because the chooser may pass the intent to any of them. The intent must already carry
        // its action and type, since those decide which activities are resolved. An intent with no
        // matches grants nothing.
        List<ResolveInfo> resInfoList = PelvilorApplication.appContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            PelvilorApplication.appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Check for errors during sign in and logout if login is invalid
     */
    public static void handleLoginError(BaseActivity currentActivity) {
        // Six server error messages are taken to mean the stored login is no longer valid.
        // Matching ignores case but is otherwise exact, so a message with extra text around it
        // does not trigger logout.
        boolean needLogout = "Sorry, unknown email/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)
                || "Unknown username/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)
                || "Unknown user/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)
                || "Facebook id is different".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)
                || "Not authenticated".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)
                || "no device for this phone".equalsIgnoreCase(AccountManager.instance.lastErrorMessage);

        if (needLogout) {
            // logout runs before the screen change, so the welcome screen starts with credentials
            // and caches already cleared. The login screen itself is left open so the user can
            // retry there.
            PelvilorUtils.logout(currentActivity);
            if (!(currentActivity instanceof ActivityLogIn)) {
                currentActivity.finish();
                currentActivity.startActivity(new Intent(currentActivity, ActivityWelcomeScreen.class));
            }
        }

        // Any non-empty error is shown, whether or not it caused a logout, except on
        // ActivityPelvilorActivity. Known messages are replaced by localized strings. "no device
        // for this phone" causes a logout but has no mapping, so its raw text is shown.
        if (AccountManager.instance.lastErrorMessage != null && !AccountManager.instance.lastErrorMessage.isEmpty()) {
            if (!(currentActivity instanceof ActivityPelvilorActivity)) {
                // show the error dialog, translated where known
                String msg = AccountManager.instance.lastErrorMessage;
                if ("Sorry, unknown email/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)) {
                    msg = currentActivity.getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)) {
                    msg = currentActivity.getResources().getString(R.string.unknown_username_password);
                } else if ("Unknown user/password".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)) {
                    msg = currentActivity.getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)) {
                    msg = currentActivity.getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(AccountManager.instance.lastErrorMessage)) {
                    msg = currentActivity.getResources().getString(R.string.not_authenticated);
                }
                currentActivity.showErrorDialog(0, "", msg);
            }
            // The message is cleared after handling so the next call does not report the same
            // error again, including on screens where no dialog was shown.
            AccountManager.instance.lastErrorMessage = null;
        }
    }

    public static boolean isDemoSession() {
        return AppConfig.getInstance().isDemoSession();
    }

    /**
     * Answers from a cached result for up to five minutes (5 * 60 * 1000 = 300000 ms) unless
     * forceUpdate is true. The cache lives in the static hasEnoughSpace and lastStorageCheck
     * fields, so all callers share it.
     */
    public static boolean hasFreeStorage(Boolean forceUpdate){
        boolean enough_space;

        if(forceUpdate == true || System.currentTimeMillis() - lastStorageCheck >= 5 * 60 * 1000) {
            // The check time is stamped before measuring, so a failed measurement also suppresses
            // new checks for the next five minutes.
            lastStorageCheck = System.currentTimeMillis();
            long space = 0;

            try {
                // Measures the filesystem that holds the app's private "pelvilorMeta" directory,
                // which getDir creates if it does not exist.
                File file1 = PelvilorApplication.appContext.getDir("pelvilorMeta", Context.MODE_PRIVATE);

                String path = file1.getPath();

                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Converts free bytes to whole megabytes. Example: 100000 available blocks of 4096
                // bytes is 409600000 bytes; divided by 1048576 that is about 390.6, truncated to
                // 390, which passes the 250 MB threshold below.
                space = (long) (availableBlocks * blockSize / 1048576f);
            }
            catch(IllegalArgumentException e) {
                // If StatFs rejects the path, space stays 0 and the device is reported as short of
                // space.
                e.toString();
            }

            // The cached flag and the returned value use the same 250 MB threshold, so a later
            // cached call returns exactly what this call returned.
            if(space >= 250)
                hasEnoughSpace = true;
            else
                hasEnoughSpace = false;

            if(space >= 250) // at least 250 MB free
                enough_space = true;
            else
                enough_space = false;

        }
        else
            enough_space = hasEnoughSpace;

        return enough_space;
    }
    /**
     * True for both null and the empty string. A string of only spaces counts as useful.
     */
    public static boolean isNullOrEmpty(String str) {
        boolean noUsefulString = false;

        if (str == null || str.isEmpty())
            noUsefulString = true;

        return noUsefulString;
    }

    /**
     * Can be used by line recycler view adapters to determine if it belongs to the last n events.
     * @return false within the first freeMotionEvents entries, otherwise the record's recording flag.
     */
    public static boolean isPaidEvent(ArrayList<CameraRecord> brList, CameraRecord br) {
        // indexOf is zero-based, so adding 1 gives the one-based position, and a record not in the
        // list gets 0. With freeMotionEvents = 3, positions 1 and 2 always return false, and from
        // position 3 on the record's own recording flag is returned.
        boolean paidEvent = false;
        int listIdx = brList.indexOf(br) + 1;
        if (listIdx >= AppConfig.freeMotionEvents ) {
            paidEvent = br.recording;
        }

        return paidEvent;
    }

    /**
     * Tries to determine whether or not a URL has a useful host.
     *
     * Checks if the parsed host contains a '.', or, if no host could be parsed,
     * whether the string itself contains a '.'.
     *
     * @param urlStr A URL to check
     * @return True if it is likely that it's a valid domain, or contains an IP address
     */
    public static boolean hasValidHost(String urlStr) {
        // The host stays empty when java.net.URL rejects the string. That happens for strings
        // without a recognised scheme, such as a bare dotted IP or a bare hostname.
        String host = "";
        try {
            URL url  = new URL(urlStr);
            host = url.getHost();
        } catch (MalformedURLException ex) {
            ex.toString();
        }

        // When a host was parsed, only the host is checked: a URL whose host is localhost gives
        // false even if its path contains a dot. Without a parsed host, any dot anywhere in the
        // string gives true.
        if(!host.contentEquals("")) {
            return host.contains(".");
        } else {    // '.' could just be in the IP so just return true as url.getHost() only works with http etc
            return urlStr.contains(".");
        }
    }
    /**
     * Parses host as a full URL and, after lowercasing, tests whether its host part contains
     * "fe80::", so upper-case forms also match. URL keeps the square brackets around an IPv6 host,
     * which does not affect contains. A bare IPv6 address with no scheme is rejected by URL and
     * gives false.
     */
    public static boolean isLinkLocalAddress(String host) {
        String urlHost = "";
        try {
            URL url  = new URL(host);
            urlHost = url.getHost();
        } catch (MalformedURLException ex) {
            ex.toString();
        }

        return urlHost.toLowerCase().contains("fe80::");
    }
    /** Checks if a string version is later or equal to a given version
     * @param major major version above/equal to
     * @param minor minor version above/equal to
     * @param maintenance maintenance version above/equal to
     * @param vStr ["1","2","3"] - Array version string
     * @return true if version is above OR equal to.
     */
    public static boolean isVersionAtLeast(int major, int minor, int maintenance, String[] vStr) {
        // Compares against major.minor.maintenance taken from the first three array entries. Major
        // and minor must be plain integers, but the maintenance entry contributes only its leading
        // digits. Example: ["2","3","7b"] against 2,3,5 reads 7 and returns true.
        try {
            if (Integer.parseInt(vStr[0]) > major) return true;

            else if (Integer.parseInt(vStr[0]) == major) {
                if (Integer.parseInt(vStr[1]) > minor) return true;

                else if (Integer.parseInt(vStr[1]) == minor) {
                    String version = vStr[2];

                    StringBuilder maintenanceVersionNumber = new StringBuilder();
                    // Digits are collected until the first non-digit. If the entry starts with a
                    // non-digit, the builder stays empty, parseInt("") throws, and the catch below
                    // turns that into false.
                    for (int i = 0; i < version.length(); i++) {
                        try {
                            int j = Integer.parseInt(String.valueOf(version.charAt(i)));
                            maintenanceVersionNumber.append(j);
                        } catch (NumberFormatException e) {
                            break;
                        }
                    }
                    return Integer.parseInt(maintenanceVersionNumber.toString()) >= maintenance;
                } else return Integer.parseInt(vStr[1]) == minor;
            }
        } catch (Exception ex) {
            // Any malformed input gives false rather than an exception, for example fewer than
            // three entries or a non-numeric major.
            ex.toString();
        }
        return false;
    }

    /**
     * If user ID is saved, will make a call to log the user out.
     * Removes uid from memory and shared preferences
     * Clears cookies
     * @param context Current activity
     */
    public static void logout(Context context) {
        // The server logout is attempted only for a stored uid in "nodeId.group" form. Locking on
        // AccountManager.instance keeps other code that synchronizes on it out while the request
        // runs. The uid has to be read here, before the preferences that hold it are cleared
        // further down.
        synchronized (AccountManager.instance) {
            String userId = getPhoneUid();
            if (!userId.isEmpty() && userId.contains(".")) {
                String nodeId = userId.split("\\.")[0];
                String groupId = userId.split("\\.")[1];
                // For a uid of "1234.5" this posts to the authenticator's /logout/1234/5 path.
                // Only the first two dot-separated parts are used.
                String url = String.format("%s/logout/%s/%s", AccountManager.instance.authenticatorUrl, nodeId, groupId);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("Authorization", "PelvilorToken " + AccountManager.instance.authToken);
                hmap.put("Content-Type", "application/json");
                // The first element of requestRaw's result is parsed as the HTTP status. A failed
                // logout is ignored, and local cleanup goes ahead either way.
                int code = Integer.valueOf(HttpUtil.requestRaw(url, "POST", new JSONObject(), hmap)[0]);
                if (code != HttpURLConnection.HTTP_OK) { /* Not much we can do if unsuccessful */ }
            }
        }

        // Clear the current user details
        AccountManager.instance.authToken = null;
        // The auth token is cleared only after the logout request, which sent it in its
        // Authorization header. Email and password are cleared with it.
        AccountManager.instance.email = null;
        AccountManager.instance.password = null;
        AppConfig.getAccount().demo = false;


        // Close all connections
        HashMap<Integer, HttpURLConnection> connections = HttpUtil.connections;
        new ConnectionReaper().start();

        // Both the synced remote settings and the account preferences are wiped with commit, which
        // writes before returning. A restart straight after logout therefore sees empty
        // preferences.
        SettingsSync.remotePrefs().edit().clear().commit();
        // Clear preferences from disk
        AccountManager.instance.prefsEditor.clear();
        AccountManager.instance.prefsEditor.commit();

        // Clear any image caches; each call throws if the image loader was not initialised
        ImageLoaderHelper.getImageLoader().clearDiskCache();
        ImageLoaderHelper.getImageLoader().clearMemoryCache();

        try {
            // iterate cam records and delete in files and folder where they are saved
            File textRecordFolder = AlertVideoProxy.getCacheRoot();
            // Removes cached alert recordings two levels deep: each entry under the cache root is
            // treated as a folder, its files are deleted, then the folder itself. If getCacheRoot
            // throws FileNotFoundException, this step is skipped.
            for (File alertRecord : textRecordFolder.listFiles()) {
                for (File camRecord : (alertRecord.listFiles())) {
                    camRecord.delete();
                }
                alertRecord.delete();
            }

        } catch (FileNotFoundException ex) {
            ex.toString();
        }
        AppConfig.smartphoneCameraEnabled = false;


        // The lists are cleared in place rather than replaced, so any code holding references to
        // them sees them empty.
        AccountManager.instance.cameras.clear();
        AccountManager.instance.visibleCameras.clear();
        AccountManager.instance.hiddenCameraIds.clear();
        AccountManager.instance.usersByUid.clear();
        AccountManager.instance.installerId = "";
        AccountManager.instance.installerEmail = "";
        AccountManager.instance.installerName = "";
        AccountManager.instance.installerPhone = "";
        AccountManager.instance.installerLogo = "";
        AccountManager.instance.managementType = "";
        AccountManager.instance.distributorId = "";
        // The theme colours go back to fixed defaults instead of empty strings. applyAccentColor
        // passes accentColour to Color.parseColor, which throws on an empty string.
        AccountManager.instance.primaryColour = "#40a5b4";
        AccountManager.instance.accentColour = "#424143";
        AccountManager.instance.lastWarning = "";
        AccountManager.instance.pendingAction = "";
        AccountManager.instance.pendingTarget = "";
        AccountManager.instance.pendingGroup = "";
        AccountManager.instance.pendingName = "";
        AccountManager.instance.notifyEnabled = false;

        // Reset camera session state
        ActivityCamera.sessionStartMillis = 0;
        ActivityCamera.permissionsGranted = false;

        MetadataQueue.instance.reset(true);

        // Clear cookies
        CookieHelper.clearCookies(context, "");

        // Sets a flag for ActivityWebScreens to read on its next launch; no web screen data is
        // touched here.
        ActivityWebScreens.clearDataOnLaunch = true;
    }

    /**
     * @return true if the number of milliseconds elapsed is greater than or equal to overheadMs.
     *         false if not.
     */
    public static boolean hasElapsed(long overheadMs, long startTime) {
        // Uses wall-clock time, so a change to the system clock can shift the result. Example:
        // startTime 1000, overheadMs 5000 and now 6000 give elapsed 5000, which counts as elapsed
        // because the test is inclusive.
        long endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        return (elapsed >= overheadMs);
    }

    /**
     * Gets the shared preference value, using relevant getter
     * @param prefs A shared preference object to match appropriate getter method
     * @param uid The user ID key for preference.
     * @return The value of the preference
     */
    public static Object getPreferenceValue(SharedPreferences prefs, String uid) {
        // getAll is used only to learn the stored type of the key. The value is then read again
        // through the matching typed getter, so the caller gets a boxed Integer, Boolean, Long,
        // String or Float. A missing key, or a stored string set, returns null.
        Map<String,?> prefsMap = prefs.getAll();
        if(prefsMap.containsKey(uid)) {
            Object prefValue = prefsMap.get(uid);
            if (prefValue instanceof Integer) {
                return prefs.getInt(uid, 0);
            } else if (prefValue instanceof Boolean) {
                return prefs.getBoolean(uid, false);
            } else if (prefValue instanceof Long) {
                return prefs.getLong(uid, 0L);
            } else if (prefValue instanceof String) {
                return prefs.getString(uid, "");
            } else if (prefValue instanceof Float) {
                return prefs.getFloat(uid, 0.0f);
            }
        }
        return null;
    }

    /**
     * Puts the shared preference value using matching editor method
     * @param uid The uid for the preference to put the value in
     * @param value The value to put
     * @param prefsEditor The preferences change editor
     */
    public static void putPreferenceValue(String uid, Object value, SharedPreferences.Editor prefsEditor) {
        // Only the five scalar SharedPreferences types are written; null, Double and any other
        // type are silently skipped. Nothing is saved until the caller commits or applies the
        // editor, as putPreference and putPreferenceIfAbsent do.
        if (value instanceof Integer) {
            prefsEditor.putInt(uid, (Integer) value);
        } else if (value instanceof Boolean) {
            prefsEditor.putBoolean(uid, (Boolean) value);
        } else if (value instanceof Long) {
            prefsEditor.putLong(uid, (Long) value);
        } else if (value instanceof String) {
            prefsEditor.putString(uid, value.toString());
        } else if (value instanceof Float) {
            prefsEditor.putFloat(uid, (Float) value);
        }
    }

    /**
     * Gets a boolean value from shared preferences
     * @param prefs Shared preferences to get value from
     * @param prefKey Preference key to get.
     * @return boolean vale
     */
    public static boolean getPreferenceBoolean(SharedPreferences prefs, String prefKey) {
        // A missing key gives null, which toBoolean maps to false. Any exception, for example from
        // a null prefs, also ends as false. A stored string counts only when it is exactly "true",
        // and a number only when it comes to 1.
        boolean prefVal = false;
        try {
            Object val = getPreferenceValue(prefs, prefKey);
            prefVal = toBoolean(val);
        } catch (Exception e) {
            e.toString();
        }
        return prefVal;
    }

    /**
     * Each field below is overwritten only when its key is present; otherwise the current static
     * value is kept.
     */
    public static void applyRemoteSettings(JSONObject rs) throws JSONException {
        // Recording Settings
        CameraConfig.chunkLengthInAlert = rs.has("chunkLengthInAlert") ? rs.optInt("chunkLengthInAlert") : CameraConfig.chunkLengthInAlert;
        // optInt gives 0 for a value that is present but not numeric. The getInt and getBoolean
        // calls below throw JSONException instead, and that exception propagates, leaving every
        // setting before the failing key already applied.
        CameraConfig.chunkLengthInBC = rs.has("chunkLengthInBC") ? rs.optInt("chunkLengthInBC") : CameraConfig.chunkLengthInBC;

        AppConfig.freeMotionEvents = rs.has("numOfFreeMotionEvents") ? rs.getInt("numOfFreeMotionEvents") : AppConfig.freeMotionEvents;
        AppConfig.showUpdatePopup = rs.has("showUpdatePopup") ? rs.getBoolean("showUpdatePopup") : AppConfig.showUpdatePopup;
        AppConfig.hideUpdatePopupAfter = rs.has("hideUpdatePopupAfter") ? rs.getInt("hideUpdatePopupAfter") : AppConfig.hideUpdatePopupAfter;
        AppConfig.minAppVersion = rs.has("minAppVersion") ? rs.getString("minAppVersion") : AppConfig.minAppVersion;
        AppConfig.romOffset = rs.has("romAlertAdjustment") ? rs.getInt("romAlertAdjustment") : AppConfig.romOffset;
        AppConfig.plainOffset = rs.has("continuousAlertAdjustment") ? rs.getInt("continuousAlertAdjustment") : AppConfig.plainOffset;

        // These flags arrive as integers: 1 means true and any other number means false.
        AppConfig.emailWhenOffline = rs.has("emailWhenOffline") ? rs.getInt("emailWhenOffline") == 1 : AppConfig.emailWhenOffline;
        AppConfig.notificationWhenOffline = rs.has("notificationWhenOffline") ? rs.getInt("notificationWhenOffline") == 1 : AppConfig.notificationWhenOffline;

        AppConfig.maxTalkbackSeconds = rs.has("maxLengthOfTalkbackAudio") ? rs.getInt("maxLengthOfTalkbackAudio") : AppConfig.maxTalkbackSeconds;
        AppConfig.replayIntervalSeconds = rs.has("minGapBetweenTalkbackAudioPlayback") ? rs.getInt("minGapBetweenTalkbackAudioPlayback") : AppConfig.replayIntervalSeconds;

        AppConfig.clipsDomain =  rs.has("clipsDomain") ? rs.getString("clipsDomain") : AppConfig.clipsDomain;
        rs.optBoolean("showWorkForPelvilorLink", false);
        // Unlike the fields above, these three use optBoolean with a default of false. A response
        // without the key therefore switches the feature off instead of leaving it unchanged.
        AppConfig.smartphoneCameraEnabled = rs.optBoolean("smartphoneCameraEnabled", false);
        AppConfig.ipcamDiscoveryEnabled = rs.optBoolean("ipcamDiscoveryEnabled", false);
        AppConfig.gatherApiMetrics = rs.optBoolean("gatherApiMetrics", false);
    }

    /**
     * Gets an int value from shared preferences
     * @param prefs Shared preferences to get value from
     * @param prefKey Preference key to get.
     * @return int value
     */
    public static int getPreferenceInt(SharedPreferences prefs, String prefKey) {
        // Stored strings are parsed as doubles and truncated, so "3.7" gives 3. A non-numeric
        // string throws inside toInt and ends as 0, and so does a missing key.
        int prefVal = 0;
        try {
            Object val = getPreferenceValue(prefs, prefKey);
            prefVal = toInt(val);
        } catch (Exception e) {
            e.toString();
        }
        return prefVal;
    }

    /**
     * Accepts 200, 201, 202, 204, 205 and 206. Every other code counts as failure, including 203
     * and all redirects. readResponseBody uses this to choose between the normal stream and the
     * error stream.
     */
    public static boolean isSuccessStatus(int statusCode){
        switch (statusCode) {
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_PARTIAL:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_OK:
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Gets a long value from shared preferences
     * @param prefs Shared preferences to get value from
     * @param prefKey Preference key to get.
     * @return Long value
     */
    public static long getPreferenceLong(SharedPreferences prefs, String prefKey) {
        // Same pattern as getPreferenceInt, but Integer values widen without loss and floating
        // values are truncated toward zero. A missing key or a failed conversion gives 0.
        long prefVal = 0L;
        try {
            Object val = getPreferenceValue(prefs, prefKey);
            prefVal = toLong(val);
        } catch (Exception e) {
            e.toString();
        }
        return prefVal;
    }

    /**
     * Parses one event from server JSON and either adds it to d.thumbs or refreshes the record it
     * repeats. Only the first record (descending) or the last record (ascending) is checked for a
     * repeat, so events must arrive in list order for repeats to be caught.
     */
    public static void addEventFromJson(JSONObject event, CameraDevice d, ElapsedTracker elapsed, boolean isDescending) throws Exception {
        // Check that requirements are satisfied
        ArrayList<CameraRecord> out = d.thumbs;
        // d must be non-null. event, the thumbs list and elapsed are checked here and reported
        // with a plain Exception.
        if (event == null || out == null || elapsed == null) {
            throw new Exception("Failed to add event. NULL parameter.");
        }

        // Find alert id key. This is version dependent
        String idKey = event.has("id") ? "id" : "alert";
        // The id and device uid come from whichever key name the event carries: "id" or "alert",
        // and "uidd" or "deviceid". A key that is absent under both names throws JSONException
        // from the getters below, as does a missing "endt".
        String uidKey = event.has("uidd") ? "uidd" : "deviceid";

        // Extract important json values
        long end_t= event.getLong("endt");
        long id = event.getLong(idKey);
        // Without "startt", the begin time falls back to id * 1000, so an id of 1600 gives
        // 1600000.
        long begin_t = event.has("startt") ? event.getLong("startt") : id * 1000;
        String n = d.password;
        // d.password is read as a version string here. The zone offset comes from the event when
        // that string is empty, contains no "a", or its first word passes isVersionNewerThan
        // against 5.4.0. Otherwise the phone's own zone offset at begin_t is used, converted from
        // milliseconds to hours, so 3600000 becomes 1.0.
        if (n == null || n.isEmpty() || !n.contains("a") || isVersionNewerThan(n.split(" ")[0], "5.4.0")) {
            if (event.has("startval")) {
                // "startval" holds JSON encoded as a string, so it is parsed a second time. Its
                // "tz" value is stored on the device through setSpeed and read back below as
                // d.speed.
                JSONObject startval = new JSONObject(event.optString("startval"));
                if (startval.has("tz")) {
                    d.setSpeed((float) startval.optDouble("tz"));
                }
            }
        } else {
            d.setSpeed((float) (TimeZone.getDefault().getOffset(begin_t) / (double) 3600000));
        }
        // Begin time shifted by the device's hour offset
        long localBegin = (long) (3600.0 * d.speed * 1000.0 + begin_t);

        // localBegin shifts begin_t by the device offset in hours. The phone's raw offset is then
        // removed, plus the DST saving when localBegin falls in daylight time. Example: a device
        // offset of 2.0 adds 7200000 ms; on a phone one hour ahead of UTC and currently in
        // daylight time, 3600000 + 3600000 is taken off, so startTime equals begin_t.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        long startTime = (localBegin - (tz.getRawOffset() + (tz.inDaylightTime(new Date(localBegin)) ? tz.getDSTSavings() : 0)));

        // "rom" must be present, because get throws JSONException otherwise. toBoolean treats it
        // as true for a boolean true, the number 1 or the exact string "true".
        final boolean active = toBoolean(event.get("rom"));
        String smx = "0";

        String type = "";
        String user = "";

        if (event.has("smx")) {
            String smxJson = event.getString("smx");
            if (smxJson != null && !smxJson.contentEquals("") && !smxJson.contentEquals("null")) {
                try {
                    // smx arrives in hexadecimal and is stored in decimal, so "ff" becomes "255".
                    // An empty value or the text "null" gives "0", and an unparseable value keeps
                    // the "0" set above.
                    smx = Integer.toString(Integer.parseInt(event.getString("smx"), 16));
                }
                catch(Exception e) {
                    e.toString();
                }
            } else smx = "0";
        }

        String host = event.getString(uidKey);

        // The nested "startval" JSON takes precedence over a top-level "type". In both shapes, an
        // audio event's "aud" value is converted from hex to decimal into user. A missing or
        // non-hex "aud" throws out of this method.
        if (event.has("startval")) {
            String audioStartVal = event.getString("startval");
            JSONObject test = new JSONObject(audioStartVal);
            if (test.has("t")) {
                type = test.getString("t");

                if (type.equals("audio")) {
                    user = Integer.toString(Integer.parseInt(test.getString("aud"), 16));
                }
            }

        }
        else if (event.has("type")) {
            type = event.getString("type");

            if (type.equals("audio")) {
                user = Integer.toString(Integer.parseInt(event.getString("aud"), 16));
            }
        }

        // Only an explicit has_hdstill of 1 sets enabled; a missing key reads as 0.
        int hasHdStillInt = event.optInt("has_hdstill");
        boolean enabled = hasHdStillInt == 1;

        // Get reference to first and last thumbnail in the list
        CameraRecord defaultFirst = new CameraRecord(0, 0, startTime,false, "", 0, false, false, "", "", "");
        CameraRecord defaultLast = new CameraRecord(0, 0, startTime, false, "", 0, false, false, "", "", "");
        // With an empty list, first and last are throwaway placeholders. Anything the update
        // branches below write into them is discarded.
        CameraRecord first = out.size() > 0 ? out.get(0) : defaultFirst;
        CameraRecord last = out.size() > 0 ? out.get(out.size() - 1) : defaultLast;

        // Calculate stale count
        long now = System.currentTimeMillis();
        // An event is stale when it began before now minus elapsed.timestamp. Example: now
        // 10000000 and elapsed.timestamp 600000 give a cutoff of 9400000, so an event that began
        // at 9000000 is stale.
        long elapsedTime = now - elapsed.timestamp;
        boolean isStale = begin_t < elapsedTime;

        // Create new event
        CameraRecord br = new CameraRecord(begin_t, end_t, startTime, active, host, id, isStale, enabled, smx, user, type);

        // Add or update event
        if (isDescending) {
            // A new id goes to index 0, unless suppressPrepend is set, in which case the event is
            // dropped. An id equal to the first record's duration field refreshes that record in
            // place instead; the update branch also stores the id in that field. Fields not
            // assigned in the update keep their old values.
            if (id != first.duration) {
                if (!PelvilorUtils.suppressPrepend) {
                    out.add(0, br);
                }
            } else {
                first.duration = id;
                first.endTime = end_t;
                first.timestamp = begin_t;
                first.startTime = startTime;
                first.active = active;
                first.host = smx;
                first.password = type;
                first.user = user;
                first.enabled = enabled;
            }
        } else {
            // In ascending order, new events are appended and only the last record is compared,
            // with the same in-place refresh on a repeat.
            if (id != last.duration) {
                out.add(br);
            } else {
                last.duration = id;
                last.endTime = end_t;
                last.timestamp = begin_t;
                last.startTime = startTime;
                last.active = active;
                last.host = smx;
                last.password = type;
                last.user = user;
                last.enabled = enabled;
            }
        }
    }

    /**
     * Cleanly read a response body from a connection. Could be the success inputstream or
     * failure inputstream.
     */
    public static String readResponseBody(HttpURLConnection connection) throws IOException {

        // Get body steam
        InputStream in = null;
        // getResponseCode can throw IOException, which propagates to the caller. Codes accepted by
        // isSuccessStatus read the normal stream. All other codes, including 203, read the error
        // stream, which can be null.
        if (isSuccessStatus(connection.getResponseCode())) {
            in = connection.getInputStream();
        } else {
            in = connection.getErrorStream();
        }

        // Build string from response
        BufferedReader r = null;
        StringBuilder sb = new StringBuilder();

        // Read body
        if (in != null) {
            try {
                // Every line is re-terminated with "\n", so a non-empty result always ends in a
                // newline and CRLF endings come back as LF. Read errors are swallowed, and
                // whatever was read before the failure is returned.
                r = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
            } catch (IOException iOException1) {
                iOException1.getMessage();
            } finally {
                // The raw stream and the reader are both closed in finally, even after a read
                // error.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(r);
            }
        } else {
            // A missing stream is reported by returning this fixed text as the body. Callers
            // cannot tell it apart from a real server reply.
            sb.append("Network InputStream was null");
        }

        String responseBody = sb.toString();

        // Check if response body is valid JSON
        try {
            JSONObject tmp = new JSONObject(responseBody);
            tmp.toString(2);
        } catch (JSONException exception) {
            exception.toString();
        }
        return sb.toString();
    }

    /**
     * Parses a public clip and either appends it to out or refreshes the last entry when its
     * clipId repeats. Only the last entry is compared, so a repeat elsewhere in the list is
     * appended again. currentPlan must be non-null or an Exception is thrown.
     */
    public static void addPublicClipFromJson(JSONObject event, ArrayList<ClipItem> out, AccountPlan currentPlan) throws Exception {
        if (currentPlan == null) {
            throw new Exception("Failed to add public clip. Null parameter.");
        }
        // id, type, title, description and category_id are required and throw JSONException when
        // absent. The remaining fields use opt getters and default to 0.
        final String id = event.getString("id");
        final long startTime = event.optLong("startt");
        final long endTime = event.optLong("endt");
        final String type = event.getString("type");
        final String title = event.getString("title");
        final String description = event.getString("description");
        final String categoryId = event.getString("category_id");
        final int shared = event.optInt("shared");
        final int ready = event.optInt("ready");
        final int failed = event.optInt("failed");
        final int allowPelvilor = event.optInt("allowmanything");
        final int created = event.optInt("created");
        final int finished = event.optInt("finished");
        final int alertId = event.optInt("alert_id");
        final int views = event.optInt("views");
        final int likes = event.optInt("likes");
        final int userFavourite = event.optInt("user_favourite");

        // Get reference to first and last thumbnail in the list
        ClipItem defaultFirst = new ClipItem("", 0, 0, "", "", "", "", 0, 0, 0, 0 , 0,0 ,0, 0, 0, 0);
        ClipItem defaultLast = new ClipItem("", 0, 0, "","", "", "", 0, 0, 0, 0, 0,0 ,0, 0, 0, 0);
        ClipItem first = out.size() > 0 ? out.get(0) : defaultFirst;
        ClipItem last = out.size() > 0 ? out.get(out.size() - 1) : defaultLast;

        // Create new event
        ClipItem clipItem = new ClipItem(id, startTime, endTime, type, title, description, categoryId, shared, ready, failed, allowPelvilor, created, finished, alertId, views,likes, userFavourite );

        // Add new item
        if (!id.equals(last.clipId)) {
            out.add(clipItem);
        } else {
            // Update existing item
            last.clipId = id;
            // A repeat overwrites every listed field with the new values, so counts such as views
            // and likes reflect the latest response.
            last.startTime = startTime;
            last.endTime = endTime;
            last.type = type;
            last.title = title;
            last.description = description;
            last.categoryId = categoryId;
            last.shared = shared;
            last.ready = ready;
            last.failed = failed;
            last.allowPelvilor = allowPelvilor;
            last.created = created;
            last.finished = finished;
            last.alertId = alertId;
            last.viewCount = views;
            last.likeCount = likes;
            last.favourite = userFavourite;
        }
    }

    /**
     * Convenience method to get a preference string of a generic type.
     */
    public static String getPreferenceString(String key, SharedPreferences prefs, String defaultValue) {
        // Any stored type is converted to text, so an Integer 5 gives "5" and a Boolean gives
        // "true". An empty result is replaced by defaultValue, whether it came from a missing key,
        // a failed read or an empty stored string.
        String temp = defaultValue;
        try {
            Object objVal = getPreferenceValue(prefs, key);
            temp = toStringValue(objVal);
        } catch (Exception e) {
            e.toString();
        }

        // After type is resolved, check if the type was valid and a value readable.
        temp = temp.isEmpty() ? defaultValue : temp;
        return temp;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Before API 23, permissions are granted at install time, so true is returned without
        // checking. From API 23 on, the loop stops at the first permission not granted. An empty
        // array gives true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reconciles local camera settings with a server reply by comparing timestamps. The newer side
     * wins: the phone either pushes its settings with sendSettings or adopts the server's with
     * applySettings. A null reply does nothing. JSON errors are swallowed after whatever steps
     * already ran, while a non-numeric timestamp throws NumberFormatException out of this method.
     */
    public static void applySettingsResponse(String str, SettingsSync settings) {
        if (str != null) {
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(str);
                JSONObject resultJson, settingsData = responseJson;

                // Check that result exists
                if (responseJson.has("result")) {
                    // A reply with "result" carries its settings in result.settings_data, which
                    // may be absent. A reply without "result" is treated as the settings object
                    // itself.
                    resultJson = responseJson.getJSONObject("result");
                    settingsData = resultJson.optJSONObject("settings_data");

                    if (settings.device.recording){

                        // Check stream liveness
                        if (resultJson.has("live")) {
                            // While recording, the "live" value is passed unchanged to the camera
                            // screen held in cameraCallback.
                            boolean notLive = resultJson.getBoolean("live");
                            if (cameraCallback != null) {
                                ((ActivityCamera) cameraCallback).checkStreamLiveness(notLive);
                            }
                        }

                        // Check if need to update approved values
                        if (settingsData == null && resultJson.has("timestamp")) {
                            // When the reply has a timestamp but no settings, a phone that is
                            // strictly newer re-sends its settings; an equal or older phone does
                            // nothing.
                            double jsonTimestamp = Double.parseDouble(resultJson.getString("timestamp"));
                            double phoneTimestamp = settings.getTimestamp();

                            // Set local settings to approved
                            if (phoneTimestamp > jsonTimestamp) {
                                settings.sendSettings(null);
                            }
                        }
                    }
                }

                if (settingsData != null && settingsData.has("timestamp")) {
                    // Both timestamps are read with getString and then parseDouble, so they may
                    // arrive as JSON numbers or numeric strings. A missing timestampDevice throws
                    // JSONException.
                    double responseTimestamp = Double.parseDouble(settingsData.getString("timestamp"));
                    double responseDevice = Double.parseDouble(settingsData.getString("timestampDevice"));
                    double phoneTimeStamp = settings.getTimestamp();

                    //..if request and response versions have been updated during recording, update the response and preferences
                    if (responseTimestamp != responseDevice && !settings.device.recording) {
                        // When the server's two timestamps differ and the phone is not recording,
                        // the server copy is applied at once and everything below is skipped.
                        settings.applySettings(settingsData);
                        return;
                    }

                    // Each local key whose server value differs, as judged by valuesEqual, is
                    // logged as a "receive" settings event; the timestamp and bookkeeping keys are
                    // excluded. Events are queued before deciding which side wins, so they are
                    // recorded even when the phone's newer settings are then sent.
                    Map<String, ?> prefsMap = settings.prefs.getAll();
                    for(String key : prefsMap.keySet()) {
                        //.. compare each preference and its value with response
                        if(settingsData.has(key) && prefsMap.containsKey(key)) {
                            if (settingsData.get(key) != null) {
                                Object responseValue = settingsData.get(key);
                                Object prefValue = prefsMap.get(key);
                                if(!valuesEqual(responseValue, prefValue)) {
                                    if (!key.equalsIgnoreCase("timestamp") && !key.equalsIgnoreCase("timestampDevice") && !key.equalsIgnoreCase("LastSetBy") && !key.equalsIgnoreCase("liveCommand")) {
                                        // Record local change which overwritten by remote
                                        MetadataQueue.instance.addEvent(MetadataQueue.EventBuilder.makeSettingsEvent(null, "receive", prefsMap.get(key), settingsData.get("LastSetBy"), key, settingsData.get(key)), false);
                                    }
                                }
                            }
                        }
                    }

                    // If our version is newer
                    if (phoneTimeStamp > responseTimestamp) {
                        settings.sendSettings(null);

                    }
                    // If server version is newer
                    else if (responseTimestamp > phoneTimeStamp) {
                        //..if(prefs version < response version), update prefs from response
                        settings.applySettings(settingsData);

                        // While recording, the newly applied values are loaded with
                        // loadSettings(true) and then sent back with sendSettings.
                        if (settings.device.recording) {
                            settings.loadSettings(true);
                            // Send the newly loaded values
                            settings.sendSettings(null);
                        }
                    } else if (settings.device.recording) {
                        // Example: with phone and server both at 120, a device timestamp of 110
                        // and recording on, settings are reloaded and sent. With a device
                        // timestamp of 120, nothing happens.
                        if (responseTimestamp > responseDevice) {
                            settings.loadSettings(true);
                            // Send the newly loaded values
                            settings.sendSettings(null);
                        }
                    }

                }

            } catch (JSONException ex) {
                ex.getMessage();
            }
        }
    }





    public static void applyThemeTint(ViewGroup v, int tint) {
        AppConfig.getInstance().applyColour(v, tint);
    }

    /**
     * Keeps every character of input that appears anywhere in retainChars, in the original order
     * and with repeats. Example: "v1.2-b3" with the digits 0-9 gives "123". The nested scan costs
     * input length times retainChars length.
     */
    public static String retainCharsIn(String input, String retainChars) {
        StringBuilder b = new StringBuilder();
        char[] chars = input.toCharArray();
        char[] allowedChars = retainChars.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            for (int j = 0; j < allowedChars.length; ++j) {
                if (chars[i] == allowedChars[j]) {
                    b.append(chars[i]);
                    break;
                }
            }
        }
        return b.toString();
    }

    public static void applyAccentColor(ViewGroup v) {
        // accentColour must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws IllegalArgumentException.
        applyThemeTint(v, Color.parseColor(AccountManager.instance.accentColour));
    }

    public static void postRecyclerUpdate(Activity activity, ArrayList<CameraRecord> oldList, ArrayList<CameraRecord> newList, RecyclerView.Adapter adapter, RecyclerView recycler) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the adapter is touched only on the UI thread.
        activity.runOnUiThread(new RecyclerRefreshTask(oldList, newList, adapter, recycler));
    }

    /**
     * Styles the progress bar with the primary and gradient colours
     * @param progressBar The progress bar to style
     */
    public static void styleProgressBar(ProgressBar progressBar) {

        // Get the primary colour with alpha
        int primaryColorAlpha = Color.parseColor(((Account)AppConfig.getAccount()).colours.primary);
        // The primary colour keeps its RGB, but its alpha is scaled to 20 percent: an opaque 255
        // becomes round(51.0) = 51, giving a faint track behind the bar.
        primaryColorAlpha = Color.argb(Math.round(0.2f * Color.alpha(primaryColorAlpha)), Color.red(primaryColorAlpha), Color.green(primaryColorAlpha), Color.blue(primaryColorAlpha));

        // Create the gradient colour array to use for the progress
        int[] gradientColours = new int[] {((Account)AppConfig.getAccount()).colours.gradientStart, ((Account)AppConfig.getAccount()).colours.gradientEnd};

        // Create a gradient drawable with the colours
        Drawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColours);

        // Create a clipDrawable using the gradient
        ClipDrawable progressDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // The ClipDrawable shows only the left part of the fixed gradient, in proportion to its
        // level. The colours therefore stay in place while the visible width grows with progress.
        Drawable[] drawables = new Drawable[3];
        drawables[0] = new ColorDrawable(primaryColorAlpha);
        drawables[1] = progressDrawable;
        drawables[2] = progressDrawable;

        // Finally create a layer drawable and set
        LayerDrawable progressLayer = new LayerDrawable(drawables);

        // ProgressBar finds its layers by these ids, so each layer must carry the background,
        // progress or secondary progress id to be used in that role.
        progressLayer.setId(0, android.R.id.background);
        progressLayer.setId(1, android.R.id.progress);
        progressLayer.setId(2, android.R.id.secondaryProgress);

        progressBar.setProgressDrawable(progressLayer);
    }

    public static void setPhoneUid(String uid) {
        // Stored with commit, so the uid is written before this returns. getPhoneUid, logout and
        // initPreferences read it back.
        AccountManager.instance.prefsEditor.putString("phoneUID", uid);
        AccountManager.instance.prefsEditor.commit();
    }

    /**
     * Requests a device action using Pelvilor token
     * @param currentDevice The camera device to action
     * @param action The action to perform
     */
    public static void requestDeviceAction(CameraDevice currentDevice, String action) {
        // Sends a GET to currentDevice.host followed directly by action. The device id and token
        // go in the query, and the token is also sent as an x-token header. action must supply any
        // separator the host needs. Every failure is swallowed, including a null device, and
        // nothing is returned.
        try {
            String host = currentDevice.host;
            String deviceId = currentDevice.deviceId;

            String url = host + action + "?uid=" + deviceId + "&token=" + AccountManager.instance.authToken;

            // Prepare headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-token", AccountManager.instance.authToken);

            // Make the request
            HttpUtil.requestJsonWithHeaders(url, "GET", null, headers);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Sends a camera task action for a device
     */
    public static void sendCameraTask(String siteId, String taskId, String taskJson) {
        // siteId is used directly as the base of the URL. The task JSON, task id and token are
        // joined in as given, so any encoding must be done by the caller. The status code returned
        // by requestCode is discarded.
        String base = siteId;
        String params = "/sendcameratask";

        String url = base + params + "?action=" + taskJson + "&uid=" + taskId + "&token="
                + AccountManager.instance.authToken;

        HttpUtil.requestCode(url, "GET");
    }
    /**
     * Determines the most likely boolean value for a generic type
     * @param value Value to determine type and convert.
     * @return boolean value
     */
    public static boolean toBoolean(Object value) {
        // The result depends on the runtime type. Strings are true only for exactly "true", so "1"
        // and "TRUE" are false. Long and Double are truncated to int while Float is rounded before
        // comparing with 1, so Float 0.6f is true but Double 0.6 is false. Any other non-null type
        // is cast to Integer and throws ClassCastException if it is not one.
        boolean returnBool = false;

        if (value != null) {
            if (value instanceof String) {
                returnBool = ((String)value).equals("true");
            } else if (value instanceof Long) {
                // The long is narrowed to int first, so any value whose low 32 bits equal 1
                // counts, for example 4294967297 as well as 1.
                returnBool = (int)((Long)value).longValue() == 1;
            } else if (value instanceof Float) {
                returnBool = Math.round(((Float)value)) == 1;
            } else if (value instanceof Double) {
                returnBool = (int)((Double)value).doubleValue() == 1;
            } else if (value instanceof Boolean) {
                returnBool = (Boolean)value;
            } else {
                returnBool = (Integer)value == 1;
            }
        }

        return  returnBool;
    }

    /**
     * Push an UI action to metadata queue
     *
     * @param action The action to push
     * @param forceQueue Force queue to instantly open metadata channel
     */
    public static void sendUiAction(String action, MetadataQueue mq, boolean forceQueue) {
        // Prepare meta data event
        JSONObject ui = mq.eventBuilder.makeEvent("ui");
        // makeEvent must return an object that holds a "value" object. If it does not, the
        // JSONException is swallowed and the event is still queued, without an action.
        try {
            ui.getJSONObject("value").put("action", action);
        } catch (JSONException e) {
            e.getMessage();
        }
        mq.addEvent(ui, forceQueue);
    }

    /**
     * Determines most likely int value for a generic type.
     * @param value type to convert, and determine type
     * @return int value
     */
    public static int toInt(Object value) {
        // Strings go through Double.parseDouble, so "2.9" gives 2 and "1e2" gives 100, while a
        // non-numeric string throws NumberFormatException to the caller. Float is rounded (2.5f
        // gives 3) but Double is truncated (2.9 gives 2). A Long outside int range wraps on the
        // narrowing cast, and booleans give 1 or 0.
        int returnInt = 0;

        if (value != null) {
            if (value instanceof String) {
                returnInt = (int)Double.parseDouble((String)value);
            } else if (value instanceof Long) {
                returnInt = (int)((Long)value).longValue();
            } else if (value instanceof Float) {
                returnInt = Math.round(((Float)value));
            } else if (value instanceof Double) {
                returnInt = (int)((Double)value).doubleValue();
            } else if (value instanceof Boolean) {
                returnInt = ((Boolean)value) ? 1 : 0;
            } else{
                returnInt = (Integer)value;
            }
        }

        return  returnInt;
    }

    /**
     * Updates the battery charge icon and battery indication icon depending on the battery status
     * @param context The context to update from
     * @param chargeIndication The image view to set the charging icon
     * @param levelIndication The image view to set the battery level icon
     * @param isDemo Whether the battery label is shown in bold.
     * @param batteryLevel The current level of the battery charge
     * @param batteryLabel The TextView for the battery label
     * @param batteryStatusColor The colour to render the battery label
     */
    public static void updateBatteryIndicator(final Context context, final ImageView chargeIndication, final ImageView levelIndication, final boolean isDemo, final TextView batteryLabel, final int batteryStatusColor, final int batteryLevel, final boolean isCharging, final boolean isGreyedOut) {
        // A level of -1 means unknown and blanks all three views; any other value is drawn, even a
        // negative one. Each view may be null and is then skipped.
        boolean noBattery = (batteryLevel == -1);
        if (!noBattery) {
            if (chargeIndication != null) {
                chargeIndication.setImageDrawable(null);
                // Charging indication
                if (isCharging) {
                    if (isGreyedOut) {
                        chargeIndication.setImageDrawable(context.getResources().getDrawable(R.drawable.charging_greyed_out));
                    } else {
                        chargeIndication.setImageDrawable(context.getResources().getDrawable(R.drawable.charger));
                    }

                } else {
                    if (isGreyedOut) {
                        chargeIndication.setImageDrawable(context.getResources().getDrawable(R.drawable.not_charging_greyed_out));
                    } else {
                        chargeIndication.setImageDrawable(context.getResources().getDrawable(R.drawable.not_charging));
                    }
                }
            }


            // Battery level indication

            if (levelIndication != null) {
                levelIndication.setImageDrawable(null);
                Boolean isDemoVal = false;

                // isDemoVal takes the value of isGreyedOut, so greyed-out mode picks the grey icon
                // set whatever the charge state. isDemo only controls the bold label further down.
                isDemoVal = isGreyedOut;
                Drawable batteryIcon = null;
                if (context != null) {
                    batteryIcon = context.getResources().getDrawable(R.drawable.battery_greyed_out_100);
                }
                // Icons are chosen by bands. The starting icon is a full one, from the charging
                // set or the black set, and it stays for levels above 90. Levels up to 10,
                // including 0 and negatives, share the lowest icon. Example: 35 while charging and
                // not greyed out falls in the 31 to 40 band and shows battery_40_percent.
                if (context != null && batteryLevel != -1) {
                    if(isCharging) {
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_100) : context.getResources().getDrawable(R.drawable.battery_full);
                    }
                    else {
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_100) : context.getResources().getDrawable(R.drawable.battery_black_full);
                    }

                    if (batteryLevel == 0) {
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_10) : context.getResources().getDrawable(R.drawable.battery_red_10);
                    } else if (batteryLevel <= 10) {
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_10) : context.getResources().getDrawable(R.drawable.battery_red_10);
                    }
                    else if (batteryLevel <= 20) {
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_20) : context.getResources().getDrawable(R.drawable.battery_red_20);
                    }
                    else if (batteryLevel <= 30) {
                        if(isCharging)
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_30) : context.getResources().getDrawable(R.drawable.battery_green_30);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_30) : context.getResources().getDrawable(R.drawable.battery_black_30);
                    }
                    else if (batteryLevel <= 40) {
                        if(isCharging)
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_40) : context.getResources().getDrawable(R.drawable.battery_40_percent);
                            else
                        batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_40) : context.getResources().getDrawable(R.drawable.battery_black_50);
                    }
                    else if (batteryLevel <= 50) {
                        if(isCharging)
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_50) : context.getResources().getDrawable(R.drawable.battery_green_50);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_50) : context.getResources().getDrawable(R.drawable.battery_black_50);
                    }
                    else if (batteryLevel <= 60) {
                        if(isCharging)
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_60) : context.getResources().getDrawable(R.drawable.battery_60_percent);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_60) : context.getResources().getDrawable(R.drawable.battery_black_60);
                    }
                    else if (batteryLevel <= 70) {
                        if(isCharging)
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_70) : context.getResources().getDrawable(R.drawable.battery_green_70);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_70) : context.getResources().getDrawable(R.drawable.battery_black_70);
                    }
                    else if (batteryLevel <= 80) {
                        if(isCharging)
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_80) : context.getResources().getDrawable(R.drawable.battery_80_percent);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_80) : context.getResources().getDrawable(R.drawable.battery_black_80);
                    }
                    else if (batteryLevel <= 90) {
                        if(isCharging)
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_90) : context.getResources().getDrawable(R.drawable.battery_green_90);
                        else
                            batteryIcon = isDemoVal ? context.getResources().getDrawable(R.drawable.battery_greyed_out_90) : context.getResources().getDrawable(R.drawable.battery_black_90);
                    }
                }
                levelIndication.setImageDrawable(batteryIcon);
            }

            // Battery level label
            if (batteryLabel != null) {
                batteryLabel.setText("");
                if (isGreyedOut) {
                    batteryLabel.setTextColor(Color.parseColor("#D1D1D1"));
                } else {
                    batteryLabel.setTextColor(batteryStatusColor);
                }
                // Bold style when requested
                if (isDemo) {
                    batteryLabel
                            .setTypeface(fontRegularCopy, Typeface.BOLD);
                } else {
                    batteryLabel.setTypeface(fontRegularCopy);
                }
                // The label shows the raw number with a percent sign and a trailing space, for
                // example "35% ".
                String battpercent = Integer.toString(batteryLevel)+"% ";
                batteryLabel.setText(battpercent);
            }
        } else {
            // Battery level unknown
            if (chargeIndication != null) {
                chargeIndication.setImageDrawable(null);
            }

            if (levelIndication != null) {
                levelIndication.setImageDrawable(null);
            }

            if (batteryLabel != null) {
                batteryLabel.setText("");
            }
        }
    }

    /**
     * Determines most likely long value for a generic type.
     * @param value type to convert, and determine type
     * @return long value
     */
    public static long toLong(Object value) {
        // Same rules as toInt, except that Integer widens without loss and both Float and Double
        // are truncated toward zero. Strings parsed through double lose precision above 2^53.
        long returnLong = 0;

        if (value != null) {
            if (value instanceof String) {
                returnLong = (long)Double.parseDouble((String)value);
            } else if (value instanceof Long) {
                returnLong = (Long)value;
            } else if (value instanceof Float) {
                returnLong = (long)((Float)value).floatValue();
            } else if (value instanceof Double) {
                returnLong = (long)((Double)value).doubleValue();
            } else if (value instanceof Boolean) {
                returnLong = ((Boolean)value) ? 1 : 0;
            } else {
                returnLong = (Integer)value;
            }
        }

        return  returnLong;
    }

    public static String setCloudRecording(String siteId, String deviceId, boolean cloudRecordingEnabled) {
        String result = "";

        // Sends a PUT to the authenticator's per-device cloud-recording config path, with the
        // token and the flag in a JSON body. Returns whatever requestJson gives, or "" when
        // building the body fails.
        String url = AccountManager.instance.authenticatorUrl + "/simple/" + siteId + "/" + deviceId + "/config/cloudrecordingenabled";

        try {
            JSONObject postBody = new JSONObject();
            postBody.put("token", AccountManager.instance.authToken);
            postBody.put("cloudRecordingEnabled", cloudRecordingEnabled);

            result = HttpUtil.requestJson(url, "PUT", postBody);
        } catch (JSONException e) {
            e.toString();
        }

        return result;
    }

    /**
     * Gets a string value for generic type. Should return the most appropriate string value
     * @param value Value to determine type and convert to string.
     * @return string value
     */
    public static String toStringValue(Object value) {
        // A null value gives "". String, Long, Float, Double and Boolean use their own text forms,
        // for example Float 1.5f gives "1.5". Any other type is cast to Integer and throws
        // ClassCastException if it is not one.
        String returnStringValue = "";

        if (value != null) {
            if (value instanceof String) {
                returnStringValue = (String)value;
            } else if (value instanceof Long) {
                returnStringValue = Long.toString((Long)value);
            } else if (value instanceof Float) {
                returnStringValue = Float.toString((Float)value);
            } else if (value instanceof Double) {
                returnStringValue = Double.toString((Double)value);
            } else if (value instanceof Boolean) {
                returnStringValue = Boolean.toString((Boolean)value);
            } else {
                returnStringValue = Integer.toString((Integer)value);
            }
        }

        return  returnStringValue;
    }

    /**
     * br.password selects the event type, and br.host or br.user supplies the label. These are the
     * fields addEventFromJson's update branch writes with type, smx and user.
     */
    public static void setEventIcon(ImageView imageView, TextView tvf, TextView tvb, CameraRecord br, int iconColor) {
        int imageResId = 0;
        String labelText = "";
        String minorText = "";
        switch (br.password) {
            // Unknown type strings share this branch with "motion" through the default label. A
            // motion value of "0" leaves the label empty, which hides all three views below.
            case "motion":
            default:
                // The icon variant follows the tint: black for Color.BLACK, white for Color.WHITE,
                // orange for any other value.
                imageResId = iconColor == Color.BLACK ? R.drawable.burglar_black : iconColor == Color.WHITE ? R.drawable.burglar_white : R.drawable.burglar_orange;
                if(!br.host.equals("0")) {
                    labelText = br.host;

                }
                minorText = getTranslatedString(PelvilorApplication.appContext, R.string.motion_score);
                break;
            case "audio":
                imageResId = iconColor == Color.BLACK ? R.drawable.speaker_black : iconColor == Color.WHITE ? R.drawable.speaker_white : R.drawable.orange_audio;
                labelText = br.user;
                minorText = getTranslatedString(PelvilorApplication.appContext, R.string.sound_score);
                break;
            case "temperature":
                // For temperature, any tint other than white picks the black thermometer. The
                // label is a single space so that the views are still shown.
                imageResId = iconColor == Color.BLACK || iconColor != Color.WHITE ? R.drawable.thermometer_black : R.drawable.thermometer_grey;
                labelText = " ";
                minorText = "TEMPERATURE";
                break;
            case "talkback":
                imageResId = iconColor == Color.BLACK ? R.drawable.microphone_black : iconColor == Color.WHITE ? R.drawable.microphone_white : R.drawable.orange_talk;
                minorText = getTranslatedString(PelvilorApplication.appContext, R.string.talk);
                labelText = "Talk";
                break;
        }

        if (imageView != null) {
            // Visibility depends only on labelText. INVISIBLE, unlike GONE, keeps each view's
            // space reserved in the layout.
            if (!labelText.isEmpty()) {
                imageView.setImageResource(imageResId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        if (tvf != null) {
            if (!labelText.isEmpty()) {
                tvf.setText(labelText);
                tvf.setVisibility(View.VISIBLE);
            } else {
                tvf.setVisibility(View.INVISIBLE);
            }
        }


        if (tvb != null) {
            if (!labelText.isEmpty()) {
                tvb.setText(minorText);
                tvb.setVisibility(View.VISIBLE);
            } else {
                tvb.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Given a friendly name updates server with it for identification
     * @param name The name to identify the device
     */
    public static void updatePhoneName(String uid, String name) {
        String authUrl = AccountManager.instance.authenticatorUrl;

        // Create name value pairs
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        // Sends uid, name and token as form pairs in a PUT to the authenticator's /phonename path.
        // Nothing is returned and a JSONException is swallowed.
        nameValuePairs.add(new BasicNameValuePair("uid", uid));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("token", AccountManager.instance.authToken));

        try {
            ApiClient.put(AccountManager.instance.authenticatorUrl + "/phonename", null, nameValuePairs);
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Sets the profile id currently being viewed
     * @param selectedProfileId The currently selected profile id
     */
    public static void setSelectedUserId(String selectedProfileId) {
        // The chained commit writes through the shared AccountManager editor and finishes before
        // this returns.
        AccountManager.instance.prefsEditor.putString("selectedUserId", selectedProfileId).commit();
    }

    /**
     * Get the source from which the application was installed.
     *
     * @return integer value corresponding to the store application was downloaded from,
     * can be one of the values:
     * <ul>
     * <li>1: Google Play, or any other source</li>
     * <li>2: Amazon App Store, or an Amazon device without a recorded installer</li>
     * </ul>
     */
    public static int getInstallSource() {

        // The installer package is null when no store is recorded, for example after a manual
        // install, and the manufacturer is then checked instead. A result of 2 adds the "m" marker
        // in getVersionName.
        String installerPackageName = PelvilorApplication.appContext.getPackageManager().getInstallerPackageName(PelvilorApplication.appContext.getPackageName());

        if (installerPackageName != null) {
            // downloaded from an app store
            if (installerPackageName.startsWith("com.amazon")) {
                return 2;
            }
            return 1;
        }

        // No installer recorded, check the manufacturer
        if (Build.MANUFACTURER != null) {
            if (Build.MANUFACTURER.equals("Amazon"))
                return 2;
        }

        return 1;
    }

    public static void applyRtspSettings(CameraController cameraController) {
        try {
            app.live.AppConfig streamInfo = app.live.AppConfig.INSTANCE;
            // Builds an RTSP address from the live stream info on port 80, then parses it back
            // with a regex. The first group is greedy but must be followed by a colon, digits and
            // a slash, so it stops at the port. Example: server "host" and stream "s1" give host
            // "host", port 80 and path "/pelvilor/s1".
            String rtspAddress = "rtsp://" + streamInfo.wowzaServer + ":80/pelvilor/" + streamInfo.streamName;
            String uid = streamInfo.uid;

            Pattern myPattern = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
            Matcher matcher = myPattern.matcher(rtspAddress);
            // If the pattern does not match, group(1) throws IllegalStateException before any
            // session field is set, and the catch leaves the session untouched.
            matcher.find();

            String ip = matcher.group(1);
            String port = matcher.group(2);
            String suffix = matcher.group(3);

            // Set session credentials
            String password = "mypassword";
            cameraController.session.user = uid;
            cameraController.session.password = password;

            cameraController.session.port = Integer.parseInt(port);
            cameraController.session.host = ip;
            cameraController.session.path = "/" + suffix;
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Checks if network is available on device
     *
     * @param context The context to get the connectivity manager
     * @return whether there is a network available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        // Updates ActivityCamera.onCellular as a side effect whenever there is an active network.
        // With no network the flag keeps its previous value and false is returned.
        if (ni != null) {
            ActivityCamera.onCellular = ni.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        boolean isAvailable = ni != null && ni.isConnected();

        return isAvailable;
    }

    /**
     * Notify user that their account is a demo account and functionality limited
     */
    public static void showDemoAccountMessage(final BaseActivity currentActivity) {
        // The title is translated through the application context and the message through the
        // activity.
        String demoAccount = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.demo_account);
        String functionDisabledMessage = PelvilorUtils.getTranslatedString(currentActivity, R.string.settings_cant_be_changed);
        currentActivity.showErrorDialog(10, demoAccount, functionDisabledMessage);
    }

    /**
     * Notify user that analytics is not part of their plan
     */
    public static void showFeatureUnavailable(final BaseActivity currentActivity) {
        currentActivity.showErrorDialog(10, PelvilorUtils.getTranslatedString(currentActivity, R.string.analytics_not_available), PelvilorUtils.getTranslatedString(currentActivity, R.string.please_upgrade_your_plan));
    }

    /**
     * Writes and commits one string at once. A null value writes nothing, because
     * putPreferenceValue skips null, but the commit still runs.
     */
    public static void putPreference(String prefUid, SharedPreferences prefs, String value) {
        SharedPreferences.Editor e = prefs.edit();
        putPreferenceValue(prefUid, value, e);
        e.commit();
    }

    public static void underlineText(TextView textView) {
        // Wraps the view's current text in a SpannableString with one underline over its full
        // length and sets it back. A later setText replaces it, so this must be applied again
        // after the text changes.
        SpannableString content = new SpannableString(textView.getText());
        content.setSpan(new UnderlineSpan(), 0, textView.getText().length(), 0);
        textView.setText(content);
    }

    public static void initPreferences(SettingsSync activity) {
        app.live.AppConfig streamInfo = app.live.AppConfig.INSTANCE;
        // The live stream uid is refreshed from the stored phone uid. Four values are overwritten
        // on every call, and the rest get defaults only when missing, so values changed later
        // survive repeated calls.
        streamInfo.uid = PelvilorUtils.getPhoneUid();
        SharedPreferences prefs = activity.prefs;

        putPreference("VersionNumber", prefs, "12.5.5");
        putPreference("DeviceName", prefs, activity.getDeviceName());
        // If email is null, putPreferenceValue writes nothing and any name stored earlier remains.
        putPreference("accountShownInSettings", prefs, AccountManager.instance.email);
        putPreference("Version", prefs, getVersionName());

        // A uid without a dot, such as the empty string before login, is reported through a debug
        // event and DeviceNumber falls back to "0". Otherwise the part after the first dot is
        // used, so "1234.5" gives "5".
        if (streamInfo.uid.split("\\.").length < 2) {
            MetadataQueue queue = MetadataQueue.instance;
            String message = "uidd was incorrect. uidd: " + streamInfo.uid;
            JSONObject debugEvent = MetadataQueue.EventBuilder.makeEvent("android_debug");
            try {
                debugEvent.getJSONObject("value").put("DebugMessage", message);
            } catch (JSONException e) {
                e.getMessage();
            }
            queue.addEvent(debugEvent, false);
            putPreference("DeviceNumber", prefs, "0");
        } else {
            putPreference("DeviceNumber", prefs, streamInfo.uid.split("\\.")[1]);
        }

        // The FrontFacingCamera default, false, is written only when the activity reports a front
        // camera.
        if (activity.frontFacingCamera) {
            putPreferenceIfAbsent("FrontFacingCamera", prefs, false);
        }

        // Each of these commits on its own. A key already present is left alone even if its stored
        // type differs, so the repeated keys further down write nothing.
        putPreferenceIfAbsent("timestamp", prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
        putPreferenceIfAbsent("timestampDevice", prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
        putPreferenceIfAbsent("AndroidEncoderResolution", prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
        putPreferenceIfAbsent("VideoQualityWiFi", prefs, PreferenceKeys.DEFAULT_BITRATE_WIFI);
        putPreferenceIfAbsent("VideoQualityCellular", prefs, PreferenceKeys.DEFAULT_BITRATE_CELLULAR);
        putPreferenceIfAbsent("iOSVersion", prefs, "");
        putPreferenceIfAbsent("MotionSensitivity", prefs, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
        putPreferenceIfAbsent("AudioSensitivity", prefs, PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY);
        putPreferenceIfAbsent("minTimeBetweenNotifications", prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
        putPreferenceIfAbsent("minTimeBetweenEmails", prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
        putPreferenceIfAbsent("ScreenDimmer", prefs, 2);
        putPreferenceIfAbsent("StillImageInterval", prefs, 3);
        putPreferenceIfAbsent("NoNetworkBehaviour", prefs, PreferenceKeys.DEFAULT_NO_NETWORK_BEHAVIOUR);
        putPreferenceIfAbsent("AndroidEncoderResolution", prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
        putPreferenceIfAbsent("AudioSensitivity", prefs, PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY);
        putPreferenceIfAbsent("CameraFocusMode", prefs, PreferenceKeys.DEFAULT_CAMERA_FOCUS);
        putPreferenceIfAbsent("OrientationLock", prefs, PreferenceKeys.DEFAULT_ORIENTATION_LOCK);
        putPreferenceIfAbsent("DeleteWhenDiskFull", prefs, PreferenceKeys.DEFAULT_DELETE_WHEN_DISK_FULL);
        putPreferenceIfAbsent("sessionInProgress", prefs, false);
        putPreferenceIfAbsent("notificationAlerts", prefs, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
        putPreferenceIfAbsent("emailAlerts", prefs, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
        putPreferenceIfAbsent("AllowMobileData", prefs, false);
        putPreferenceIfAbsent("MuteAudio", prefs, PreferenceKeys.DEFAULT_MUTE_AUDIO);
        putPreferenceIfAbsent("StillsOnly", prefs, PreferenceKeys.DEFAULT_STILLS_ONLY_MODE);
        putPreferenceIfAbsent("DisplayStreamInfo", prefs, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
        putPreferenceIfAbsent("LowLatencyViewing", prefs, true);
        putPreferenceIfAbsent("RecordOnMotionEnabled", prefs, PreferenceKeys.DEFAULT_RECORD_ON_MOTION);
        putPreferenceIfAbsent("AutoSensitivityAdjust", prefs, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
        putPreferenceIfAbsent("PlaySoundOnAlert", prefs, false);
        putPreferenceIfAbsent("enableSoundDetection", prefs, PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND);
        putPreferenceIfAbsent("PrioritiseLiveOverChunks", prefs, PreferenceKeys.DEFAULT_PRIORITISE_LIVE_OVER_CHUNKS);

        putPreferenceIfAbsent("emailWhenOffline", prefs, AppConfig.emailWhenOffline);
        putPreferenceIfAbsent("notificationWhenOffline", prefs, AppConfig.notificationWhenOffline);

        // Stored as Long, so they must be read with getLong or getPreferenceLong; getPreferenceInt
        // also works because it converts through toInt.
        putPreferenceIfAbsent("recordingCommandStart", prefs, (long) 0);
        putPreferenceIfAbsent("recordingCommandEnd", prefs, (long) 1);
        putPreferenceIfAbsent("liveCommandStart", prefs, (long) 0);
        putPreferenceIfAbsent("liveCommandEnd", prefs, (long) 1);

        // Commits whatever is pending on the activity's own editor. The writes above were already
        // committed through separate editors.
        activity.prefsEditor.commit();
    }

    public static void applyDeviceList(JSONArray list) throws JSONException {
        // Applies a server device list to cameras already known by their uidd; entries for unknown
        // uids are ignored. The loop stops with JSONException at the first entry that lacks a
        // required key, and earlier entries stay applied.
        for (int i = 0; i < list.length(); ++i) {
            JSONObject json = list.getJSONObject(i);
            CameraDevice d = PelvilorUtils.findDeviceByUid(json.getString("uidd"));

            if (d != null) {
                // When "device" is true, the stream id key must also be present, since getString
                // throws without it. When it is false, the device gets the status
                // describeStatus(2).
                if (json.getBoolean("device")) {
                    // Set stream status for device
                    String streamId = json.getString("facebookStreamId");

                    CameraDevice.updateFromJson(d, json);
                } else {
                    // No longer a device, set status to deviceGone
                    d.setStatus(CameraDevice.describeStatus(2));
                }
            }
        }
    }

    public static void putPreferenceIfAbsent(String prefKey, SharedPreferences prefs, Object value) {
        // Checks presence only, not type or value, so an existing value of any type is kept.
        if (!prefs.contains(prefKey)) {
            SharedPreferences.Editor e = prefs.edit();
            putPreferenceValue(prefKey, value, e);
            e.commit();
        }
    }

    /**
     * Compares two version strings. Splits on "." into major, minor
     * and maintenance versions.
     *
     * @param currentVersion    - The version to check if it's newer.
     * @param compareTo         - The version to check against.
     * @return True if currentVersion is newer than or equal to compareTo.
     */
    public static boolean isVersionNewerThan(String currentVersion, String compareTo) {

        // Catch some error cases
        if (currentVersion == null || currentVersion.equalsIgnoreCase("null")) {
            // A null current version, or the literal text "null", is never reported as newer.
            return false;
        }


        // Sometimes version numbers contain postfixes such as a5882. Get rid of these first
        compareTo = compareTo.split("\\s+")[0];
        // Suffixes are dropped first: anything after whitespace in both strings, and anything from
        // "(" in currentVersion. So "5.4.1 a(123)" compares as 5.4.1.
        currentVersion = currentVersion.split("\\s+")[0].split("\\(")[0];
        final String[] compareToArray = compareTo.split("\\.");
        final String[] currentVersionArray = currentVersion.split("\\.");

        if (currentVersionArray != null && compareToArray != null) {
            try {
                int major1 = 0;
                int minor1 = 0;
                int maintenance1 = 0;
                int major2 = 0;
                int minor2 = 0;
                int maintenance2 = 0;

                // Missing parts count as 0, but a part of compareTo is parsed only when
                // currentVersion has that many parts too. Example: "5.3" against "5.4.0" compares
                // 5,3,0 with 5,4,0 and returns false.
                int lengthG1 = currentVersionArray.length;
                int lengthG2 = compareToArray.length;
                if (lengthG1 > 0) {
                    if (lengthG2 > 0) {
                        major2 = Integer.parseInt(compareToArray[0]);
                    }

                    major1 = Integer.parseInt(currentVersionArray[0]);
                    if (lengthG1 > 1) {
                        if (lengthG2 > 1) {
                            minor2 = Integer.parseInt(compareToArray[1]);
                        }

                        minor1 = Integer.parseInt(currentVersionArray[1]);
                        if (lengthG1 > 2) {
                            if (lengthG2 > 2) {
                                maintenance2 = Integer.parseInt(compareToArray[2]);
                            }

                            maintenance1 = Integer.parseInt(currentVersionArray[2]);
                        }
                    }
                }

                // True for a higher major, for a higher minor with a major that is not lower, or
                // when all three parts are at least equal, so equal versions count as newer.
                // Example: "4.5.0" against "5.0.0" fails all three tests because the major is
                // lower. A non-numeric part gives false.
                if (major1 > major2) {
                    return true;
                } else if (minor1 > minor2 && major1 >= major2) {
                    return true;
                } else if (maintenance1 >= maintenance2 && minor1 >= minor2 && major1 >= major2) {
                    return true;
                }

            } catch (NumberFormatException ex) {
                ex.toString();
            }
        }

        return false;
    }

    /**
     * Converts an IPv6 address to a link local address
     *
     * @param ipv6Address IPv6 address
     * @return Link local address
     */
    public static String toLinkLocalIpv6(String ipv6Address) {
        // Builds an IPv6 link-local address from a colon-separated hardware address using the
        // EUI-64 scheme. Null gives "", and an empty string throws from substring below.
        if (ipv6Address == null) return "";

        String[] parts = ipv6Address.split(":");
        StringBuilder builder = new StringBuilder();

        // Insert ff:fe after first 3 bytes
        for (int i = 0; i < parts.length; ++i) {
            // "ff:fe" is inserted before the fourth part, so six byte parts become eight.
            if (i == 3) {
                builder.append("ff:fe:");
            }
            builder.append(parts[i]);

            if (i != parts.length - 1) {
                builder.append(":");
            }
        }

        // Check each part, insert colon every 2
        parts = builder.toString().split(":");
        builder.setLength(0);
        // Joins byte parts in pairs into 16-bit groups, so eight parts become four groups; with an
        // odd count the last part stands alone.
        for (int i = 0; i < parts.length; ++i) {
            builder.append(parts[i]);
            if ((i + 1) % 2 == 0 && i != parts.length - 1) {
                builder.append(":");
            }
        }

        // Get first 2 hex characters
        String hexString = builder.toString().substring(0, 2);
        int firstByte = Integer.parseInt(hexString, 16);

        // Logical invert 7th bit
        String binary = String.format("%8s", Integer.toBinaryString(firstByte)).replace(' ', '0');

        StringBuilder invertBuilder = new StringBuilder(binary);
        if (invertBuilder.charAt(6) == '0') {
            invertBuilder.setCharAt(6, '1');
        } else {
            invertBuilder.setCharAt(6, '0');
        }
        binary = invertBuilder.toString();
        int invertedFirstByte = Integer.parseInt(binary, 2);

        String invertedHexString = String.format("%02x", invertedFirstByte);

        // Replace first two characters with our inverted value
        builder.setCharAt(0, invertedHexString.charAt(0));
        builder.setCharAt(1, invertedHexString.charAt(1));

        // Append fe80:: on the front
        builder.insert(0, "fe80::");

        // With "fe80::" in front, six input parts produce fe80:: followed by four groups.
        return builder.toString();
    }

    /**
     * Helper method to delete a folder and all contents.
     * @param fileOrDirectory The file or folder to delete
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Depth-first: children are deleted before their directory, because File.delete removes
        // only empty directories. Delete results are ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Returns whether a device has more than 1 stream to select from.
     * @param xd The device to check
     */
    public static boolean hasMultipleItems(app.camera3.CameraDevice xd) {
        // An XvrDevice always counts as having multiple items, whatever its channel count.
        return xd.getChannelList().size() > 1 || xd instanceof XvrDevice;
    }

    /**
     * Encrypts a string using password
     * @param input plaintext.
     * @param key password.
     * @return base64 encoded, AES/ECB encrypted input, zero padded to the block size.
     * @throws InvalidKeyException If the key length is incorrect.
     */
    public static String encryptAesEcb(final String input, final String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        // Encodes input as UTF-8 and copies it into a buffer rounded up to whole 16-byte blocks,
        // with the slack left as zeros. Example: 20 bytes need 32, exactly 16 bytes need no extra
        // block, and an empty input gives an empty result.
        byte[] password = input.getBytes(StandardCharsets.UTF_8);
        int dataLen = password.length;
        int blockSize = 16;
        int len = ((dataLen + blockSize - 1) / blockSize) * blockSize;
        byte[] raw = new byte[len];
        System.arraycopy(password, 0, raw, 0, dataLen);

        // The key's UTF-8 bytes are used directly, so the key must be 16, 24 or 32 bytes long or
        // init throws InvalidKeyException.
        final SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        byte[] encryptedBuffer = new byte[len];
        // Each 16-byte block is encrypted by its own doFinal call. In ECB mode without padding,
        // blocks are independent, so the output equals one call over the whole buffer.
        for (int count = 0; count < len; count += blockSize) {
            cipher.doFinal(raw, count, blockSize, encryptedBuffer, count);
        }

        // The line breaks that Base64.DEFAULT adds are stripped, so the output is a single line.
        return Base64.encodeToString(encryptedBuffer, Base64.DEFAULT).replaceAll("\\n", "");
    }


    /**
     * Dispatches on obj1, the server value in applySettingsResponse, and converts obj2 to match.
     * JSONArray and String compare as text, so "5" equals Integer 5 but "5.0" does not. Boolean
     * compares with toBoolean(obj2), so true equals Integer 1. Anything else compares by toInt, so
     * 2.9 and 2 count as equal, and unsupported types throw ClassCastException.
     */
    public static boolean valuesEqual(Object obj1, Object obj2) {
        if(obj1 instanceof JSONArray) {
            return ((JSONArray)obj1).toString().equals(toStringValue(obj2));
        }
        else if (obj1 instanceof Boolean) {
            return Boolean.toString((Boolean) obj1).equals(Boolean.toString(toBoolean(obj2)));
        } else {
            if (obj1 instanceof String) {
                return ((String)obj1).equals(toStringValue(obj2));
            }
        }

        return toInt(obj1) == toInt(obj2);
    }

    public static void postViewUpdate(View v, ImageView icon, int padding) {
        // View.post queues the task on the view's UI thread message queue instead of running it
        // immediately.
        v.post(new TouchAreaExpander(icon, v, padding));
    }

    /**
     * Get Device keys for a set of devices
     *
     * @param host The host whose devices to include
     * @return The device keys, as nodeId.group, for devices on the host
     */
    public static ArrayList<String> getDeviceKeys(String host, ArrayList<CameraDevice> list) {
        // Selects devices whose host equals host exactly and returns keys of the form getNodeId()
        // + "." + group, the same form as the phone uid. A null list gives an empty result.
        ArrayList<String> out = new ArrayList<String>();

        if (list != null) {
            for (CameraDevice d : list) {
                if (d != null && d.host.equals(host)) {
                    out.add(d.getNodeId() + "." + d.group);
                }
            }
        }
        return out;
    }
}
