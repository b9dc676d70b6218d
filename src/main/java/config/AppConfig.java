package config;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import account.Account;
import app.pelvilor.util.PelvilorUtils;
import services.AppServices;

/**
 * The app's brand and server configuration. The static values start at their defaults and
 * PelvilorUtils.applyRemoteSettings overwrites them from the server's remote settings. The server
 * addresses are settings: the system properties app.authServer, app.webHost, app.clipsDomain,
 * app.regionalAuthServer, app.pricingHost, app.assetHost, app.videoHost and app.tutorialVideoHost override the defaults, so a run can
 * point them at a local server.
 * The demo account's credentials are settings too (app.demoEmail, app.demoPassword).
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    /** Default authenticator; the "authenticator" preference replaces it after a login. */
    public static String authServer = System.getProperty("app.authServer", "https://auth1.vistacam.example");
    /** Regional authenticator an SSO login moves to, with %s for its region; system property app.regionalAuthServer. */
    public static String regionalAuthServer = System.getProperty("app.regionalAuthServer", "https://%s-auth-vpc.vistacam.example");
    /** Host of the web pages (terms, privacy policy). */
    public static String webHost = System.getProperty("app.webHost", "https://camera-portal.example");
    /** Host of the pricing page (web page type 3); system property app.pricingHost. */
    public static String pricingHost = System.getProperty("app.pricingHost", "https://www.camera-portal.example");
    /** Host of the app's assets: the IP camera tutorial's list of supported cameras (/ipcams/ipcams.json). */
    public static String assetHost = System.getProperty("app.assetHost", "https://assetcdn.example");
    /** Host of the intro and tutorial videos (/!assets/videos/...), which the welcome screen plays, and of the cloud
     *  adapters' compatibility list (/!assets/config/compatibility.json). */
    public static String videoHost = System.getProperty("app.videoHost", "https://cdn.example");
    /** Host of the installer intro's videos (/tutorials/...), which its pages and Play buttons play; app.tutorialVideoHost. */
    public static String tutorialVideoHost = System.getProperty("app.tutorialVideoHost", "https://assets.example");
    /** The cloud adapters' bootstrap server, which installs an adapter and reports its status; app.adapterLaunchHost. */
    public static String adapterLaunchHost = System.getProperty("app.adapterLaunchHost", "https://launch1.cloud-service.example");
    /** The scheme of the bucket a cloud adapter's shadow names for its discovery data; app.bucketScheme. */
    public static String bucketScheme = System.getProperty("app.bucketScheme", "https://");
    /** Host (and path) of the shared clip links; remote setting "clipsDomain". */
    public static String clipsDomain = System.getProperty("app.clipsDomain", "clipcdn.example/clips");
    /** Scheme of the clip media (a clip's video, thumb and splash images under clipsDomain); app.clipsScheme. */
    public static String clipsScheme = System.getProperty("app.clipsScheme", "https://");
    /** Portal pages for adding users to the account and for (un)installing; system properties
     *  app.additionalUsersUrl and app.installUrl, the portal's home page until they are set. */
    public static String additionalUsersUrl = System.getProperty("app.additionalUsersUrl", webHost);
    public static String installUrl = System.getProperty("app.installUrl", webHost);
    /** Scheme of the camera servers ("logger" hosts) the server names; system property app.loggerScheme. */
    public static String loggerScheme = System.getProperty("app.loggerScheme", "https://");
    /** Video hosts of an alert's playback and of its download, %s for the account's region; app.alertVideoHost, app.downloadVideoHost. */
    public static String alertVideoHost = System.getProperty("app.alertVideoHost", "https://%s-video.cameras.example");
    public static String downloadVideoHost = System.getProperty("app.downloadVideoHost", "https://%s-video.vendor.example");
    /** Scheme of a camera's live HLS stream on its stream ("wowza") server; system property app.streamScheme. */
    public static String streamScheme = System.getProperty("app.streamScheme", "https://");
    /** The account the welcome screen's Demo button signs in to. */
    public static String demoEmail = System.getProperty("app.demoEmail", "demo@vistacam.example");
    public static String demoPassword = System.getProperty("app.demoPassword", "demo");

    public static final String VERSION = PelvilorUtils.getVersionName();
    /** Seconds recorded before a motion alert starts, for plain and ROM recordings. */
    public static final int PREROLL_SECONDS = 5;
    public static final int ROM_PREROLL_SECONDS = 5;

    public static boolean cameraModeEnabled = true;
    public static boolean checkCameraVersion = true;
    public static boolean showExtraMenuOptions = false;
    public static boolean latencyLoggingEnabled = false;
    public static boolean gatherApiMetrics = false;
    public static boolean smartphoneCameraEnabled = false;
    public static boolean ipcamDiscoveryEnabled = false;
    public static boolean emailWhenOffline = true;
    public static boolean notificationWhenOffline = true;
    public static boolean showUpdatePopup = false;
    public static int hideUpdatePopupAfter = 0;
    public static String minAppVersion = "";
    public static int freeMotionEvents = 0;
    /** Milliseconds the alert playlist start moves back, for ROM and plain recordings. */
    public static int romOffset = 0;
    public static int plainOffset = 0;
    /** Longest talkback recording, and the shortest gap between two playbacks, in seconds. */
    public static int maxTalkbackSeconds = 30;
    public static int replayIntervalSeconds = 5;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static Account getAccount() {
        return AppServices.getAccount();
    }

    public static AppServices getServices() {
        return AppServices.INSTANCE;
    }

    public final String getAppName() {
        return PelvilorApplication.appContext.getString(R.string.app_name);
    }

    /** Brand wording: the default brand uses the text as it is. */
    public final String translate(String text) {
        return text;
    }

    /** True while a demo session runs (AppServices.startDemo until the log out). */
    public final boolean isDemoSession() {
        return getAccount().demo;
    }

    /** Tints every image and text below the view group; a transparent tint leaves the texts readable. */
    public final void applyColour(ViewGroup group, int tint) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyColour((ViewGroup) child, tint);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(tint);
            } else if (child instanceof TextView && tint != Color.TRANSPARENT) {
                ((TextView) child).setTextColor(tint);
            }
        }
    }

    /** The address a clip id and its media file follow: the clip host and path. */
    public static String clipsUrl() {
        return clipsScheme + clipsDomain + "/";
    }

    public final String getTermsUrl() {
        return webHost + "/terms.html";
    }

    public final String getPrivacyPolicyUrl() {
        return webHost + "/privacy.html";
    }

    public final String getAdditionalUsersUrl() {
        return additionalUsersUrl;
    }

    public final String getInstallUrl() {
        return installUrl;
    }

    public final String getPasswordResetUrl() {
        return PreferenceManager.getDefaultSharedPreferences(PelvilorApplication.appContext).getString("authenticator", authServer) + "/password/reset";
    }
}
