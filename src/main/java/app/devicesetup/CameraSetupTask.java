/*
 * Drives a camera through the whole setup sequence over its HTTP ISAPI endpoints: account and
 * limit checks, activation or login, network and time settings, an optional reboot, replacing the
 * on-camera app, writing its configuration, and a final verify step. Each step sends one request
 * through httpClient, and that request's callback starts the next step, so the order lives in the
 * chain of callbacks, not in one method. Progress and the latest status text are written into the
 * shared CameraDevice and pushed to the listener on every step. Failures funnel into handleError,
 * which either restarts the chain from checkAccountStatus or ends it with a dialog and a FAILURE
 * progress. When a completionCallback is supplied, the task only checks login and reports the
 * result instead of running the full setup.
 */
package app.devicesetup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.ui.handlers.BaseActivity;
import app.camera3.CameraDevice;
import app.camera3.ProbeSession;
import app.camera3.DeviceRegisterThread;
import app.evvinor.fragments.DeviceConfigCallback;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.core2.HttpUtil;
import app.core2.InfoDialogFragment;
import app.live.MetadataQueue;
import app.login.LoginResultListener;
import app.login.SyncCallback;
import app.pelvilor.util.PelvilorUtils;
import app.util.TimeUtils;

public final class CameraSetupTask extends ProbeSession {

    public static volatile boolean verbose;

    public int reservedCounter;
    public int timeSyncRetries;
    public boolean restartPending;
    /**
     * Blocks the rescue-app fallback in configureApp when true, so a 500 reply there goes straight
     * to handleError.
     */
    public boolean rescueInstallDisabled = false;
    /**
     * Chooses the password-too-weak message instead of the default one when promptForPassword asks
     * for a new camera password.
     */
    public boolean passwordTooWeak = false;
    /**
     * Holds the password typed in the latest prompt, and is cleared on cancel or rejection;
     * handleError uses it to tell a 401 after fresh user input from a 401 with no input yet.
     */
    public String pendingPassword = "";

    /**
     * Listener for the subnet dialog: button 1 or -255 ends setup through the incorrect_subnet
     * branch of handleError, and button 0 restarts setup from the account check with the device
     * marked discovered.
     */
    public final InfoDialogFragment.DialogListener subnetCallback;
    /**
     * Every request in the chain goes through this one client, which is bound to the device given
     * at construction.
     */
    public final HttpClient httpClient;
    public final CredentialHandler credentialHandler;

    public final String firmwareFileName;
    public final String appFileName;
    public final String rescueFileName;

    /**
     * Null during a full setup; when set, the task runs in login-check mode, where
     * checkCameraStatus skips the stored password, fetchDeviceInfo only reports the login result,
     * and cancelling the prompt calls onCancelled.
     */
    public LoginResultListener completionCallback;

    public CameraSetupTask(final BaseActivity ctx, final CameraDevice device,
            final ProbeListener listener) {
        super(ctx, device, listener);

        this.subnetCallback = new InfoDialogFragment.DialogListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed(int buttonIndex) {
                if (buttonIndex == 1) {
                    handleError("incorrect_subnet", false);
                } else if (buttonIndex == -255) {
                    handleError("incorrect_subnet", false);
                } else if (buttonIndex == 0) {
                    device.discovered = true;
                    checkAccountStatus();
                }
            }
        };

        this.httpClient = new HttpClient(device);
        this.credentialHandler = new CredentialHandler(this);
        // Each file name carries a timestamp, so every task downloads to its own files under the
        // app's files directory; installApp later reopens the app file by this same name.
        this.firmwareFileName = "HIK_FIRMWARE" + System.currentTimeMillis() + ".file";
        this.appFileName = "HIK_APP" + System.currentTimeMillis() + ".file";
        this.rescueFileName = "HIK_RESCUE" + System.currentTimeMillis() + ".file";
        this.completionCallback = null;
    }

    /**
     * Same as the first constructor but puts the task in login-check mode by storing the
     * completion callback.
     */
    public CameraSetupTask(final BaseActivity ctx, final CameraDevice device,
            final CameraDevice.DeviceCallbackAdapter listener,
            final LoginResultListener completionCallback) {
        this(ctx, device, listener);
        this.completionCallback = completionCallback;
    }

    /**
     * Downloads the rescue app into rescueFileName and uploads it to the camera; an absent or
     * empty download ends in handleError instead of an upload.
     */
    public static void downloadRescueApp(final CameraSetupTask task) {
        final BaseActivity ctx = task.context;
        task.setProgress(70, PelvilorUtils.getTranslatedString(ctx, R.string.downloading_rescue_app));
        final File file = new File(PelvilorApplication.appContext.getFilesDir(), task.rescueFileName);
        final File downloaded = HttpUtil.download(task.device.rescueUrl, file.getPath());
        if (downloaded != null && downloaded.length() > 0L) {
            task.setProgress(70, PelvilorUtils.getTranslatedString(ctx, R.string.installing_rescue_app));
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(downloaded.length()));
            headers.put("Content-Type", "application/octet-stream");
            // The upload reply, together with the downloaded file, goes to AppInstallWaitHandler,
            // which decides the next step.
            final AppInstallWaitHandler uploadCallback = new AppInstallWaitHandler(task, downloaded);
            task.httpClient.putFile("/ISAPI/OpenPlatform/uploadApp", headers, downloaded, uploadCallback);
        } else {
            task.handleError("Application was null", false);
        }
    }

    /**
     * Shows the firmware-too-old dialog, type 24, with the template filled from model name,
     * device.firmware, the app version name twice, and the given version; the user's choice is
     * handled by DialogResultCallback.
     */
    public static void showFirmwareTooOld(final CameraSetupTask task, final String version) {
        final BaseActivity ctx = task.context;
        final String template = PelvilorUtils.getTranslatedString(ctx, R.string.firmware_version_not_supported_accept_risks);
        final CameraDevice device = task.device;
        final String msg = String.format(template,
                device.modelName,
                device.firmware,
                PelvilorUtils.getVersionName(),
                PelvilorUtils.getVersionName(),
                version);
        ctx.showDialog(PelvilorUtils.getTranslatedString(ctx, R.string.firmware_version_too_old), msg, 24,
                new DialogResultCallback(task));
    }

    /**
     * Two paths: if the device needs a reboot, reboot and poll until it is back; otherwise
     * download the app and list the apps already installed.
     */
    public static void restartOrDownloadApp(final CameraSetupTask task) {
        final CameraDevice device = task.device;
        final BaseActivity ctx = task.context;
        if (device.rebootRequired) {
            task.setProgress(40, PelvilorUtils.getTranslatedString(ctx, R.string.restarting_camera));
            task.httpClient.sendRequest("PUT", "/ISAPI/System/reboot", null, null, new ResponseIgnoringCallback(task));
            // The reboot time is stored in seconds so waitForRestart can give up waiting 180
            // seconds after it.
            device.rebootStartTime = System.currentTimeMillis() / 1000L;
            try {
                // Blocks the calling thread for 30 seconds so the camera has gone down before
                // polling starts; an interrupt just shortens the wait.
                Thread.sleep(30000L);
            } catch (final InterruptedException e) {
            }
            // waitForRestart clears rebootRequired and calls back here, so the second pass takes
            // the download branch.
            task.waitForRestart();
        } else {
            task.setProgress(47, PelvilorUtils.getTranslatedString(ctx, R.string.downloading_app));
            // The app is saved under appFileName; installApp reads this file back, so the download
            // must finish before installApp runs.
            final File file = new File(PelvilorApplication.appContext.getFilesDir(), task.appFileName);
            final File downloaded = HttpUtil.download(device.appUrl, file.getPath());
            if (downloaded != null && downloaded.length() > 0L) {
                task.setProgress(50, PelvilorUtils.getTranslatedString(ctx, R.string.getting_installed_apps));
                // InstalledAppsCallback receives the list of apps already on the camera and
                // continues the chain from there.
                task.httpClient.sendRequest("GET", "/ISAPI/OpenPlatform/App", null, null, new InstalledAppsCallback(task));
            } else {
                task.handleError("Application was null", false);
            }
        }
    }

    /**
     * Stops an app with no follow-up of its own: ResponseIgnoringCallback gets the reply, unlike
     * stopAppBeforeUninstall, which passes the id on.
     */
    public static void stopExistingApp(final CameraSetupTask task, final int appId) {
        task.setProgress(32, PelvilorUtils.getTranslatedString(task.context, R.string.stopping_existing_app));
        task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop", null, null,
                new ResponseIgnoringCallback(task));
    }

    /**
     * Stops the given app and hands the same id to AppStopCallback, so the uninstall can follow on
     * the same app.
     */
    public static void stopAppBeforeUninstall(final CameraSetupTask task, final int appId) {
        task.setProgress(55, PelvilorUtils.getTranslatedString(task.context, R.string.stopping_existing_app));
        task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop", null, null,
                new AppStopCallback(task, appId));
    }

    /**
     * Deletes the app with progress shown at 60; AppUninstallCallback picks the next step.
     */
    public static void uninstallApp(final CameraSetupTask task, final int appId) {
        task.setProgress(60, PelvilorUtils.getTranslatedString(task.context, R.string.uninstalling_existing_app));
        task.httpClient.sendRequest("DELETE", "/ISAPI/OpenPlatform/App/" + appId, null, null,
                new AppUninstallCallback(task));
    }

    /**
     * Deletes an app without updating progress; the two flags tell ConditionalCallback whether to
     * go on after a successful or a failed delete.
     */
    public static void deleteApp(final CameraSetupTask task, final int appId,
            final boolean continueOnSuccess, final boolean continueOnFailure) {
        task.httpClient.sendRequest("DELETE", "/ISAPI/OpenPlatform/App/" + appId, null, null,
                new ConditionalCallback(task, continueOnSuccess, continueOnFailure));
    }

    /**
     * Uploads the app file saved earlier by restartOrDownloadApp; a missing or empty file has
     * length 0 and ends setup through handleError.
     */
    public static void installApp(final CameraSetupTask task) {
        task.setProgress(70, PelvilorUtils.getTranslatedString(task.context, R.string.installing_app));
        final File file = new File(PelvilorApplication.appContext.getFilesDir(), task.appFileName);
        // File.length() returns 0 for a file that does not exist, so this one check covers both a
        // missing and an empty download.
        if (file.length() > 0L) {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(file.length()));
            headers.put("Content-Type", "application/octet-stream");
            final AppStatusResponseHandler uploadCallback = new AppStatusResponseHandler(task, file);
            task.httpClient.putFile("/ISAPI/OpenPlatform/uploadApp", headers, file, uploadCallback);
        } else {
            task.handleError("[App: Northcam] No app data to install", false);
        }
    }

    /**
     * Starts the installed app by id; ConnectResultHandler takes the reply.
     */
    public static void startApp(final CameraSetupTask task, final int appId) {
        task.setProgress(80, PelvilorUtils.getTranslatedString(task.context, R.string.starting_app));
        task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/start", null, null,
                new ConnectResultHandler(task));
    }

    /**
     * Reads back the configuration written by configureApp, using the same appname and appid, and
     * passes the reply to CameraHealthResponseHandler.
     */
    public static void verifyInstall(final CameraSetupTask task) {
        task.setProgress(90, PelvilorUtils.getTranslatedString(task.context, R.string.verifying_install));
        task.httpClient.sendRequest(
                "GET",
                String.format("/ISAPI/OpenPlatform/Vaconfig?appname=%s&appid=%s", "pelvilor", "1320"),
                null,
                null,
                new CameraHealthResponseHandler(task));
    }

    /**
     * Last step of a successful setup: asks for a thumbnail, refreshes the account's data, resets
     * the retry counter, reports 100 SUCCESS and logs a completion analytics event.
     */
    public static void finishSetup(final CameraSetupTask task) {
        final CameraDevice device = task.device;
        PelvilorUtils.requestDeviceAction(device, "/capturethumb");
        task.setProgress(95, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.finishing_setup));

        final AccountManager accountManager = AccountManager.instance;
        accountManager.login();
        accountManager.refreshVisibleCameras();
        accountManager.refreshCameraInfo();
        accountManager.refreshStatus();

        // rebootCount is the retry counter shared by handleError and configureApp, so a later
        // setup starts with its full set of retries.
        device.rebootCount = 0;
        device.version = device.subtype;
        task.setProgress(100, "SUCCESS");

        final JSONObject info = new JSONObject();
        try {
            info.put("action", "complete");
            info.put("name", device.modelName);
            info.put("identifier", device.serialNumber);
            info.put("device", device.uid);
            info.put("version", device.version);
            // recording2 is set to true only by sendPublicKeyChallenge, so the activation count is
            // logged only when this run activated the camera.
            if (device.recording2) {
                info.put("numberOfNewActivations", 1);
            }
        } catch (final JSONException e) {
            e.toString();
        }
        task.context.getAnalytics().addEvent(
                MetadataQueue.EventBuilder.makeValueEvent("camera_setup", info), true);
    }

    public static void stopRescueApp(final CameraSetupTask task, final int appId) {
        task.setProgress(70, PelvilorUtils.getTranslatedString(task.context, R.string.stopping_rescue_app));
        task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop", null, null,
                new DelayedRestartCallback(task, appId));
    }

    public static void startRescueApp(final CameraSetupTask task, final int appId) {
        task.setProgress(70, PelvilorUtils.getTranslatedString(task.context, R.string.starting_rescue_app));
        task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/start", null, null,
                new RetryRescueCallback(task, appId));
    }

    /**
     * Checks the raw reply text, status line included, for the status; for example "HTTP/1.1 200
     * OK ..." passes, while null, empty or a 401 reply fails.
     */
    public static boolean isOkResponse(final CameraSetupTask task, final String response) {
        return response != null && !response.isEmpty() && response.contains("200 OK");
    }

    /**
     * Reports a login check to the callback; the first flag is false only for a 401 reply, and the
     * second is false only when the reply holds both "subStatusCode" and "notActivated".
     */
    public static void reportLoginResult(final CameraSetupTask task, final LoginResultListener callback,
            final String response) {
        if (response != null && !response.isEmpty()) {
            // Example: a reply with "401 Unauthorized" gives authorized false, so the callback
            // gets false and the password prompt opens.
            final boolean authorized = !response.contains("401 Unauthorized");
            callback.onResult(authorized,
                    !response.contains("subStatusCode") || !response.contains("notActivated"), null);
            if (!authorized) {
                task.promptForPassword();
            }
        } else {
            // A null or empty reply, as when nothing came back, reports failure on both flags and
            // does not open the prompt.
            callback.onResult(false, false, null);
        }
    }

    /**
     * Turns UPnP off on the camera and hands the reply to TimeSyncCallback.
     */
    public static void disableUpnp(final CameraSetupTask task) {
        task.setProgress(20, PelvilorUtils.getTranslatedString(task.context, R.string.disabling_upnp));
        final HashMap<String, String> headers = new HashMap<>();
        // 89 is the character length of the body below: 38 for the XML declaration, 20 for the
        // opening UPnP tag, 24 for the enabled element and 7 for the closing tag; it must be
        // changed with the body.
        headers.put("Content-Length", Integer.toString(89));
        headers.put("Content-Type", "application/xml");
        task.httpClient.sendRequest("PUT", "/ISAPI/System/Network/UPnP", headers,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UPnP version=\"2.0\"><enabled>false</enabled></UPnP>",
                new TimeSyncCallback(task));
    }

    /**
     * Writes the rescue app's form-encoded configuration; unlike configureApp it also sends the
     * wowza host and app, and it has no type, host or channel prefix.
     */
    public static void configureRescueApp(final CameraSetupTask task) {
        final CameraDevice device = task.device;
        // These four values are cleared by checkAccountStatus, so they must be set again before
        // the configuration can be built.
        if (device.uid != null && device.group != null && device.streamName != null
                && device.wowza != null) {
            if (device.description == null) {
                device.description = "";
            }
            final StringBuilder builder = new StringBuilder("uid=");
            // Only the part of uid before the first dot is sent; for example "abc.def" becomes
            // "abc".
            builder.append(device.uid.split("\\.")[0]);
            builder.append("&deviceid=");
            builder.append(device.group);
            builder.append("&streamname=");
            builder.append(device.streamName);
            builder.append("&wowzahost=");
            builder.append(device.wowza);
            builder.append("&wowzaapp=");
            builder.append(device.wowzaApp);
            builder.append("&apihost=");
            builder.append(device.label);
            builder.append("&apikey=");
            builder.append(device.description);
            builder.append("&isapi_user=");
            builder.append(device.username);
            builder.append("&isapi_pass=");
            builder.append(device.password);
            builder.append("&httpport=");
            builder.append(device.httpPort);
            builder.append("&rtspport=");
            builder.append(device.rtspPort);
            final String body = builder.toString();
            final HashMap<String, String> headers = new HashMap<>();
            // The length is the builder's character count, which matches the byte count only while
            // all values are single-byte characters.
            headers.put("Content-Length", String.valueOf(builder.length()));
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            task.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/Vaconfig?appname=pelvilor&appid=1320", headers,
                    body, new AuthResultHandler(task));
        } else {
            // With any of the required values missing, nothing is sent and the listener gets a
            // null message.
            task.listener.onMessage(null);
        }
    }

    /**
     * Compares major.minor.patch and then build number in that order, where a higher earlier part
     * wins regardless of later parts. Example: current "5.6.3" build 200 against required "5.5.0"
     * build 300 gives true because 6 is more than 5, while current "5.5.0" build 200 against the
     * same requirement gives false on the build.
     */
    public static boolean isVersionAtLeast(final int build, final int requiredBuild, final String curVersion,
            final String reqVersion) {
        // The required version may carry a suffix after a space.
        String adjustedReq = reqVersion;
        // A null required version counts as 0.0.0; the current version must not be null and every
        // part must parse as an integer, or split or parseInt throws.
        if (reqVersion != null) {
            final String[] parts = reqVersion.split(" ");
            if (parts.length > 0) {
                adjustedReq = parts[0];
            }
        }

        int reqMajor = 0;
        int reqMinor = 0;
        int reqPatch = 0;
        if (adjustedReq != null) {
            final String[] reqParts = adjustedReq.split("\\.");
            if (reqParts.length > 0) {
                reqMajor = Integer.parseInt(reqParts[0]);
            }
            if (reqParts.length > 1) {
                reqMinor = Integer.parseInt(reqParts[1]);
            }
            if (reqParts.length > 2) {
                reqPatch = Integer.parseInt(reqParts[2]);
            }
        }

        int curMajor = 0;
        int curMinor = 0;
        int curPatch = 0;
        final String[] curParts = curVersion.split("\\.");
        if (curParts != null && curParts.length > 0) {
            curMajor = Integer.parseInt(curParts[0]);
            if (curParts.length > 1) {
                curMinor = Integer.parseInt(curParts[1]);
            }
            if (curParts.length > 2) {
                curPatch = Integer.parseInt(curParts[2]);
            }
        }

        // Each later clause only matters when all earlier parts are equal: the "greater than"
        // alternatives let a higher major, minor or patch pass even when a later part is lower.
        return curMajor >= reqMajor
                && (curMinor >= reqMinor || curMajor > reqMajor)
                && (curPatch >= reqPatch || curMinor > reqMinor || curMajor > reqMajor)
                && (build >= requiredBuild || curPatch > reqPatch || curMinor > reqMinor || curMajor > reqMajor);
    }

    /**
     * Names the device "HIKVISION " plus the last three characters of shortSerial, so "AB12345"
     * gives "HIKVISION 345"; shortSerial needs at least three characters.
     */
    public static String buildDeviceName(final CameraDevice device) {
        return "HIKVISION "
                + device.shortSerial.charAt(device.shortSerial.length() - 3)
                + device.shortSerial.charAt(device.shortSerial.length() - 2)
                + device.shortSerial.charAt(device.shortSerial.length() - 1);
    }

    /**
     * Sets the clock in two PUTs: first a manual local time with the phone's POSIX time zone,
     * then, after a 200, NTP mode with the same zone; NtpEnableCallback gets the second reply and
     * the caller's callback.
     */
    public final void syncTime(final SyncCallback callback) {
        this.setProgress(22, PelvilorUtils.getTranslatedString(this.context, R.string.setting_time));
        final Calendar cal = Calendar.getInstance();
        // The local time has no offset; the time zone travels in its own element, so both come
        // from the phone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final String timeXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time>"
                + "<timeMode>manual</timeMode>"
                + "<localTime>" + sdf.format(cal.getTime()) + "</localTime>"
                + "<timeZone>" + TimeUtils.getPosixTimeZone() + "</timeZone></Time>";

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", Integer.toString(timeXml.length()));
        headers.put("Content-Type", "application/xml");
        this.httpClient.sendRequest("PUT", "/ISAPI/System/time", headers, timeXml, new ResponseHandler() {
            @Override
            public void onResponse(final String response) {
                final CameraSetupTask task = CameraSetupTask.this;
                if (isOkResponse(task, response)) {
                    // Manual time was accepted; switch the camera over to NTP.
                    task.setProgress(25, PelvilorUtils.getTranslatedString(task.context, R.string.enabling_ntp));
                    final String ntpXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time><timeMode>NTP</timeMode><timeZone>"
                            + TimeUtils.getPosixTimeZone() + "</timeZone></Time>";
                    final HashMap<String, String> ntpHeaders = new HashMap<>();
                    ntpHeaders.put("Content-Length", Integer.toString(ntpXml.length()));
                    ntpHeaders.put("Content-Type", "application/xml");
                    task.httpClient.sendRequest("PUT", "/ISAPI/System/time", ntpHeaders, ntpXml,
                            new NtpEnableCallback(task, callback));
                } else if (task.timeSyncRetries++ < 3) {
                    task.syncTime(callback);
                } else {
                    // The counter is reset so a later call starts with fresh retries; the callback
                    // must be a DeviceConfigCallback or this cast throws.
                    task.timeSyncRetries = 0;
                    ((DeviceConfigCallback) callback).onConfigFailed();
                }
            }
        });
    }

    /**
     * Entry point of a setup run, also used to restart after a failure or from the subnet dialog.
     */
    public final void checkAccountStatus() {
        final CameraDevice device = this.device;
        // Clearing these makes configureApp and configureRescueApp wait for fresh values instead
        // of using ones left from an earlier run.
        device.uid = null;
        device.group = null;
        device.streamName = null;
        device.wowza = null;

        this.setProgress(1, PelvilorUtils.getTranslatedString(this.context, R.string.checking_account_status));
        // The account check runs on its own thread so its blocking account calls stay off the
        // caller's thread.
        new AddCameraThread(this).start();
    }

    /**
     * Probes the first known address of the device; if addressList is null or empty, no request is
     * sent and the callback is never called.
     */
    public final void checkActivationAddress(final AddressListener callback) {
        if (this.device.addressList != null && this.device.addressList.size() > 0) {
            this.device.routerAddress = (java.net.InetAddress) this.device.addressList.get(0);
            final HttpClient client = new HttpClient(this.device);
            // A separate client with a short timeout is used, so this probe does not change the
            // shared httpClient's settings.
            client.timeout = 2000;
            client.sendRequest(
                    "GET",
                    "/SDK/activateStatus",
                    null,
                    null,
                    new IpFallbackCallback(this, callback, this.device.routerAddress));
        }
    }

    /**
     * Records a step and message on the device and notifies the listener; -2 means "keep the
     * current step", taken from device.sequence.
     */
    public final void setProgress(int step, final String message) {
        if (step == -2) {
            step = this.device.sequence;
        }

        // device.firmware and device.attempts carry the status text and step to the listener, so
        // each call overwrites both.
        this.device.firmware = message;
        this.device.attempts = step;

        if (this.listener != null) {
            this.listener.onDeviceFound(this.device);
        }
    }

    /**
     * Polls activateStatus after a reboot: every 5 seconds while the camera is down or not yet
     * activated, for up to 180 seconds from the reboot time.
     */
    public final void waitForRestart() {
        this.setProgress(45, PelvilorUtils.getTranslatedString(this.context, R.string.waiting_for_camera_restart));
        this.httpClient.sendRequest("GET", "/SDK/activateStatus", null, null, new ResponseHandler() {
            @Override
            public void onResponse(final String response) {
                // A connection error is expected while the camera reboots, so it counts as not yet
                // activated instead of as a failure.
                final boolean connectionError = "CONNECTION_ERROR".equals(response);
                final CameraSetupTask task = CameraSetupTask.this;
                boolean activated;
                if (connectionError) {
                    activated = false;
                } else {
                    if (!isOkResponse(task, response)) {
                        task.handleError(response, false);
                        return;
                    }
                    final HttpClient.HttpResponse parsed = HttpClient.parseResponse(response);
                    try {
                        activated = XML.toJSONObject(parsed.body).getJSONObject("ActivateStatus").getBoolean("Activated");
                    } catch (final JSONException e) {
                        task.handleError(e.toString(), false);
                        return;
                    }
                }
                final long now = System.currentTimeMillis() / 1000L;
                final CameraDevice device = task.device;
                // Stop waiting for the activation flag three minutes after the reboot.
                if (now - device.rebootStartTime >= 180L || activated) {
                    device.rebootRequired = false;
                    task.setProgress(45, PelvilorUtils.getTranslatedString(task.context, R.string.initialising));
                    try {
                        // A further 40-second pause gives the camera time to finish starting
                        // before the app download and listing begin.
                        Thread.sleep(40000L);
                    } catch (final InterruptedException e) {
                    }
                    // rebootRequired is now false, so this call downloads the app instead of
                    // rebooting again.
                    restartOrDownloadApp(task);
                } else {
                    try {
                        // Each poll re-sends the request from inside the previous reply's
                        // callback, so the loop runs as a chain of callbacks rather than a loop.
                        Thread.sleep(5000L);
                    } catch (final InterruptedException e) {
                    }
                    task.waitForRestart();
                }
            }
        });
    }

    /**
     * Writes the main app's configuration when the account values are present; otherwise names the
     * device and starts registration through DeviceRegisterThread and RegisterCallback.
     */
    public final void configureApp() {
        final CameraDevice device = this.device;
        if (device.uid != null && device.group != null && device.streamName != null
                && device.wowza != null) {
            this.setProgress(85, PelvilorUtils.getTranslatedString(this.context, R.string.configuring_app));
            if (device.description == null) {
                device.description = "";
            }
            // The fixed prefix describes a local channel-1 camera; the rest mirrors
            // configureRescueApp without the wowza fields.
            final StringBuilder builder = new StringBuilder("type=hikvision-ipcam&host=127.0.0.1&channel=1&uid=");
            builder.append(device.uid.split("\\.")[0]);
            builder.append("&deviceid=");
            builder.append(device.group);
            builder.append("&streamname=");
            builder.append(device.streamName);
            builder.append("&apihost=");
            builder.append(device.label);
            builder.append("&apikey=");
            builder.append(device.description);
            builder.append("&isapi_user=");
            builder.append(device.username);
            builder.append("&isapi_pass=");
            builder.append(device.password);
            builder.append("&httpport=");
            builder.append(device.httpPort);
            builder.append("&rtspport=");
            builder.append(device.rtspPort);
            final String body = builder.toString();
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(builder.length()));
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            this.httpClient.sendRequest("PUT", "/ISAPI/OpenPlatform/Vaconfig?appname=pelvilor&appid=1320", headers,
                    body, new ResponseHandler() {
                        @Override
                        public void onResponse(final String response) {
                            final CameraSetupTask task = CameraSetupTask.this;
                            if (isOkResponse(task, response)) {
                                try {
                                    Thread.sleep(3000L);
                                } catch (final InterruptedException e) {
                                }
                                verifyInstall(task);
                            } else {
                                // Only a 500 reply can lead to the rescue app, and only once
                                // rebootCount is already 2 or more; for example at 2 it becomes 3
                                // and the rescue app is downloaded.
                                if (response.contains("500 Internal Server Error")) {
                                    final CameraDevice dev = task.device;
                                    int attempts = dev.rebootCount;
                                    // After repeated failures fall back to the rescue app.
                                    if (attempts >= 2 && !task.rescueInstallDisabled) {
                                        // Raising the shared counter here also uses up one of the
                                        // retries that handleError allows.
                                        attempts++;
                                        dev.rebootCount = attempts;
                                        downloadRescueApp(task);
                                        return;
                                    }
                                }
                                task.handleError(response, false);
                            }
                        }
                    });
            return;
        }
        // Reached only when a required account value is missing; the name is built from the serial
        // before registration starts.
        device.modelName = buildDeviceName(device);
        final RegisterCallback registerCallback = new RegisterCallback(this);
        new DeviceRegisterThread(registerCallback, device).start();
    }

    /**
     * Reads the activation flag; an activated camera moves on to login with the stored or entered
     * password, an unactivated one to activation with a new password.
     */
    public final void checkCameraStatus() {
        this.setProgress(5, PelvilorUtils.getTranslatedString(this.context, R.string.checking_camera_status));
        this.httpClient.sendRequest("GET", "/SDK/activateStatus", null, null, new ResponseHandler() {
            @Override
            public void onResponse(final String response) {
                if (isOkResponse(CameraSetupTask.this, response)) {
                    final HttpClient.HttpResponse parsed = HttpClient.parseResponse(response);
                    try {
                        final JSONObject json = XML.toJSONObject(parsed.body);
                        final boolean activated = json.getJSONObject("ActivateStatus").getBoolean("Activated");
                        final CredentialHandler credentialHandler = CameraSetupTask.this.credentialHandler;
                        final CameraDevice device = CameraSetupTask.this.device;
                        if (activated) {
                            // In full setup the saved password is loaded first; in login-check
                            // mode the caller has already supplied it.
                            if (completionCallback == null) {
                                final BaseActivity ctx = context;
                                final SharedPreferences prefs = AccountManager.instance.prefs;
                                final CryptoHelper helper = new CryptoHelper(ctx);
                                final String stored = prefs.getString("THIRD_PARTY_DEVICE_PASSWORD", null);
                                // The stored value is decrypted only when the key store is ready;
                                // otherwise it is used as stored.
                                device.password = CryptoHelper.keyStoreReady
                                        ? helper.decrypt(stored)
                                        : stored;
                            }
                            credentialHandler.fetchDeviceInfo();
                        } else {
                            // Clearing the password makes sendPublicKeyChallenge open the prompt,
                            // so the user must choose a new one.
                            device.password = null;
                            credentialHandler.sendPublicKeyChallenge();
                        }
                    } catch (final JSONException e) {
                        handleError(e.toString(), false);
                    }
                } else {
                    handleError(response, false);
                }
            }
        });
    }

    /**
     * Sorts an error by its text: 401, password change failure, SPECIAL_FAILURE, wrong subnet, or
     * any other error; immediate skips the automatic retry and shows errorString itself.
     */
    public final void handleError(final String errorString, final boolean immediate) {
        String.format("errorString: %s", errorString);

        final ProbeListener listener = this.listener;
        final CameraDevice device = this.device;
        final BaseActivity ctx = this.context;

        // A 401 anywhere in the reply text counts as bad credentials.
        if (errorString != null && errorString.contains("401 Unauthorized")) {
            // Without both a device password and a freshly typed one, the user is simply asked;
            // only a typed password that was rejected gets the "not accepted" dialog first.
            if (device.password == null
                    || device.password.isEmpty()
                    || this.pendingPassword == null
                    || this.pendingPassword.isEmpty()) {
                this.promptForPassword();
            } else {
                // Clearing it means a second 401 in a row goes straight to the prompt.
                this.pendingPassword = "";
                final String txt = PelvilorUtils.getTranslatedString(ctx, R.string.credentials_not_accepted);
                final String txt1 = PelvilorUtils.getTranslatedString(ctx, R.string.please_check_try_again);
                ctx.showDialog(txt, txt1, 10, new InfoDialogFragment.DialogListener() {
                    @Override
                    public void onShown() {}

                    @Override
                    public void onClosed(int buttonIndex) {
                        promptForPassword();
                    }
                });
            }

            // Auth errors are both sent to the listener and logged as their own analytics event.
            final JSONObject info = new JSONObject();
            try {
                info.put("error", String.format("[HIK] %s", errorString));
            } catch (final JSONException e) {
                e.toString();
            }
            listener.onMessage(info);
            ctx.getAnalytics().addEvent(
                    MetadataQueue.EventBuilder.makeValueEvent("camera_setup_auth_error", info), true);
        } else if ("password_change_unsuccessful".equals(errorString)) {
            listener.onMessage(null);
            ctx.getAnalytics().addEvent(
                    MetadataQueue.EventBuilder.makeValueEvent("password_change_unsuccessful", null), true);
        } else if ("SPECIAL_FAILURE".equals(errorString)) {
            final JSONObject info2 = new JSONObject();
            try {
                info2.put("error", device.failureReason);
            } catch (final JSONException e2) {
                e2.toString();
            }
            ctx.getAnalytics().addEvent(
                    MetadataQueue.EventBuilder.makeValueEvent("SPECIAL_FAILURE", info2), true);
            ctx.showDialog("Error", null, 0, new InfoDialogFragment.DialogListener() {
                @Override
                public void onShown() {}

                @Override
                public void onClosed(int buttonIndex) {
                    setProgress(-2, "FAILURE");
                }
            });
        } else if ("incorrect_subnet".equals(errorString)) {
            this.setProgress(-2, "FAILURE");
        } else {
            boolean shouldDisplay = true;
            // Retry the whole setup a few times before reporting the failure.
            if (!immediate && ++device.rebootCount <= 4) {
                this.reportSetupFailure(errorString);
                this.checkAccountStatus();
                shouldDisplay = false;
            }

            // Reached on the fifth generic failure in a run, or at once when immediate is true;
            // immediate also leaves rebootCount unchanged because the increment is skipped.
            if (shouldDisplay) {
                listener.onMessage(this.reportSetupFailure(errorString));
                final String title = "Error";
                final BaseActivity dialogCtx = this.context;
                String msg = String.format(
                        PelvilorUtils.getTranslatedString(this.context, R.string.error_occurred_while_installing),
                        device.modelName);
                if (immediate) {
                    msg = errorString;
                }
                dialogCtx.showDialog(title, msg, 0, new InfoDialogFragment.DialogListener() {
                    @Override
                    public void onShown() {}

                    @Override
                    public void onClosed(int buttonIndex) {
                        setProgress(-2, "FAILURE");
                    }
                });
            }
        }
    }

    /**
     * Logs a tagged line with the serial and current retry count as an ipc_log event and returns
     * the same object.
     */
    public final JSONObject logInfo(final String message) {
        final JSONObject info = new JSONObject();
        try {
            info.put("log", String.format(
                    "[HIK][%s][%s] %s",
                    this.device.shortSerial,
                    this.device.rebootCount,
                    message));
        } catch (final JSONException e) {
            e.toString();
        }
        this.context.getAnalytics().addEvent(
                MetadataQueue.EventBuilder.makeValueEvent("ipc_log", info), true);
        return info;
    }

    /**
     * Same format as logInfo but under "error" and as a camera_setup_failed event; handleError
     * also passes the returned object to the listener.
     */
    public final JSONObject reportSetupFailure(final String message) {
        final JSONObject info = new JSONObject();
        try {
            info.put("error", String.format(
                    "[HIK][%s][%s] %s",
                    this.device.shortSerial,
                    this.device.rebootCount,
                    message));
        } catch (final JSONException e) {
            e.toString();
        }
        this.context.getAnalytics().addEvent(
                MetadataQueue.EventBuilder.makeValueEvent("camera_setup_failed", info), true);
        return info;
    }

    /**
     * Opens the password dialog: a login dialog, type 21, when forceRefresh is set, or a
     * set-new-password dialog, type 20, otherwise.
     */
    public final void promptForPassword() {
        final CameraDevice device = this.device;
        final int titleRes = device.forceRefresh ? R.string.login_required : R.string.set_camera_password;
        final String title = PelvilorUtils.getTranslatedString(this.context, titleRes);
        final int msgRes = device.forceRefresh ? R.string.please_enter_password
                : (this.passwordTooWeak ? R.string.password_too_weak : R.string.create_password_new_cameras);
        // The model name is put in with replace, so every "%s" in the translated text gets it and
        // other format signs are left alone.
        final String msg = PelvilorUtils.getTranslatedString(this.context, msgRes)
                .replace("%s", device.modelName);
        final int promptType = device.forceRefresh ? 21 : 20;

        this.context.showDialog(title, msg, promptType, new InfoDialogFragment.DialogListener() {
            @Override
            public void onShown() {}

            @Override
            public void onClosed(int buttonIndex) {
                final boolean forceRefresh = device.forceRefresh;
                final CredentialHandler handler = credentialHandler;
                final BaseActivity ctx = context;
                final LoginResultListener callback = completionCallback;

                // Values are read from the open dialog's views, so the dialog must still hold its
                // content when onClosed runs.
                if (!forceRefresh) {
                    final EditText editText = (EditText) ctx.dialog.contentView.findViewById(R.id.passwordEditText);
                    final String text = editText.getText().toString();
                    // In set-password mode an empty password counts as a cancel, whatever button
                    // was pressed.
                    if (buttonIndex == 0 || text.isEmpty()) {
                        setProgress(-2, "FAILURE");
                        pendingPassword = "";
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    } else if (buttonIndex == 1) {
                        // A new password is always set for the "admin" user and then sent through
                        // activation.
                        device.username = "admin";
                        device.password = text;
                        pendingPassword = text;
                        handler.sendPublicKeyChallenge();
                    } else {
                        setProgress(-2, "FAILURE");
                        pendingPassword = "";
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                } else {
                    final EditText userEdit = (EditText) ctx.dialog.contentView.findViewById(R.id.userEditText);
                    final String user = userEdit.getText().toString();
                    final EditText pwEdit = (EditText) ctx.dialog.contentView.findViewById(R.id.passwordEditText);
                    final String pw = pwEdit.getText().toString();

                    // Button 0 or any button other than 1 ends setup and tells the caller it was
                    // cancelled.
                    if (buttonIndex == 0) {
                        setProgress(-2, "FAILURE");
                        pendingPassword = "";
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    } else if (buttonIndex == 1) {
                        // In login mode the user name and password are taken as typed, even when
                        // empty, and login is retried through fetchDeviceInfo.
                        device.username = user;
                        device.password = pw;
                        pendingPassword = pw;
                        handler.fetchDeviceInfo();
                    } else {
                        setProgress(-2, "FAILURE");
                        pendingPassword = "";
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once the activation address has been checked, so setup can go on.
     */
    public interface AddressListener {
        void onAddressResolved();
    }

    public static final class IntHolder {
        public int value;
    }

    /**
     * Runs the two credential paths: login to an activated camera, or activation of a new one.
     */
    public final class CredentialHandler {
        public final CameraSetupTask owner;

        public CredentialHandler(final CameraSetupTask owner) {
            this.owner = owner;
        }

        /**
         * Marks the device as needing login and either starts full setup at the network interfaces
         * or, in login-check mode, only fetches deviceInfo and reports the result.
         */
        public final void fetchDeviceInfo() {
            final CameraSetupTask task = owner;
            // Set here so a later password prompt asks for user and password instead of a new
            // password.
            task.device.forceRefresh = true;
            final LoginResultListener callback = task.completionCallback;
            if (callback == null) {
                task.setProgress(10, PelvilorUtils.getTranslatedString(task.context, R.string.getting_network_interfaces));
                task.httpClient.sendRequest("GET", "/ISAPI/System/Network/interfaces", null, null,
                        new NetworkInterfaceCallback(task));
            } else {
                task.httpClient.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null,
                        new ResponseHandler() {
                            @Override
                            public void onResponse(final String response) {
                                reportLoginResult(task, callback, response);
                            }
                        });
            }
        }

        /**
         * Starts activation with the password already on the device; without one it asks the user
         * instead.
         */
        public final void sendPublicKeyChallenge() {
            final CameraSetupTask task = owner;
            final CameraDevice device = task.device;
            // Cleared so a later prompt asks to create a password rather than to log in.
            device.forceRefresh = false;
            final String password = device.password;
            if (password != null && !password.isEmpty()) {
                // Marks this run as an activation, which finishSetup logs as a new activation.
                device.recording2 = true;
                task.setProgress(10, PelvilorUtils.getTranslatedString(task.context, R.string.activating_camera));
                final String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PublicKey version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\"><key>%s</key></PublicKey>",
                        "ZTA1ZjcwM2YyMmM4NDBmN2UzZDc4NTFhM2M3ZWI4N2M0NDNmOTVhZWM4YzRjN2Y5N2E4NmVlMGY5MjNiYTMzMjVhZDI3ZDU3ZmFhMzAzNWE1NDExYjFmMTVlOTViYmFjNmFjZDkwOTUzYWVmMTVlNGQwOGQ2YzFmOGJjNjI4ZDVmYTRhNTRhYWVlZWIxZTI5NjhiYjFlYjdjMzliMjc2YjNmY2U3MTVkODA4ZDZjYWYxYTk5OTJhZmQxZTY0YmJhNGRlNjdiNjQ1NjU3NGEwNmM5ZjE2MTgwZWMwZTc3MDExMjc3MzFkNTFjMzUxZjE2ZDczNjk5MWUzMjUxMjU2Zg==");
                String.format("Sending XML to /challenge: %s", xml);
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Length", Integer.toString(xml.length()));
                headers.put("Content-Type", "application/xml");
                task.httpClient.sendRequest("POST", "/ISAPI/Security/challenge", headers, xml,
                        new ChallengeCallback(task));
            } else {
                // The prompt's OK button sets a password and calls this method again.
                task.promptForPassword();
            }
        }
    }

    /**
     * Does the account-side checks on a background thread before any camera request is sent.
     */
    public final class AddCameraThread extends Thread {
        public final CameraSetupTask owner;

        public AddCameraThread(final CameraSetupTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            final AccountManager accountManager = AccountManager.instance;
            final String phoneUid = PelvilorUtils.getPhoneUid();

            // When canAddCamera returns true this branch ends setup at once and shows the
            // camera-limit dialog.
            if (accountManager.canAddCamera(phoneUid)) {
                owner.handleError("Camera limit reached.", true);
                AnalyticsLogger.logPopupView("camera_limit_reached_p");

                final String title = PelvilorUtils.getTranslatedString(owner.context, R.string.camera_limit_reached);
                final String msg = PelvilorUtils.getTranslatedString(owner.context, R.string.change_plan_contact_installer);

                owner.context.showDialog(title, msg, 1, new LimitDialogListener(this));
            } else {
                // Logs the start of setup, with "reinstall" taken from device.connected.
                final JSONObject info = new JSONObject();
                try {
                    info.put("action", "start");
                    info.put("name", owner.device.modelName);
                    info.put("identifier", owner.device.serialNumber);
                    info.put("version", owner.device.version);
                    info.put("reinstall", owner.device.connected);
                } catch (final JSONException e) {
                    e.toString();
                }

                owner.context.getAnalytics().addEvent(
                        MetadataQueue.EventBuilder.makeValueEvent("camera_setup", info), true);

                // Setup goes on only through AddressCallback, so it stops here when there is no
                // address to probe.
                owner.checkActivationAddress(new AddressCallback(this));
            }
        }

        /**
         * Handles the camera-limit dialog: button 0 opens the account screen with an upgrade
         * reason, and every button ends setup as FAILURE.
         */
        public final class LimitDialogListener implements InfoDialogFragment.DialogListener {
            public final AddCameraThread owner;

            public LimitDialogListener(final AddCameraThread owner) {
                this.owner = owner;
            }

            @Override
            public void onShown() {}

            @Override
            public void onClosed(int buttonIndex) {
                if (buttonIndex == 0) {
                    final CameraSetupTask setupTask = owner.owner;
                    final Intent intent = new Intent(setupTask.context, ActivityAccount.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("UpgradeReason", "camera_limit_reached_local");
                    intent.putExtras(bundle);
                    owner.owner.context.startActivity(intent);
                    owner.owner.context.overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }

                // Runs for every button, so even after opening the account screen the setup is
                // marked failed.
                final CameraSetupTask setupTask = owner.owner;
                setupTask.setProgress(-2, "FAILURE");
            }
        }

        /**
         * Continues setup after the address check by logging the address used and checking the
         * camera's activation status.
         */
        public final class AddressCallback implements AddressListener {
            public final AddCameraThread owner;

            public AddressCallback(final AddCameraThread owner) {
                this.owner = owner;
            }

            @Override
            public void onAddressResolved() {
                owner.owner.logInfo("Using address: [" + owner.owner.device.routerAddress + "]");
                owner.owner.checkCameraStatus();
            }
        }
    }
}
