package app.devicesetup;

import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.dispatch.CallbackAdapter;
import app.live.MetadataQueue;
import app.login.LoginResultListener;
import app.pelvilor.util.PelvilorUtils;
import app.setup.SetupPresenter;
import app.util.TimeUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Installs a Hikvision recorder (DVR/NVR) from the phone over ISAPI: activation check, time and
 * NTP, channel scan, firmware check and update, operator account, channel registration. The
 * progress and status go to the view inherited from SetupPresenter; a failed step goes to
 * requestSetup, which retries the whole install a few times.
 */
public final class HikvisionInstaller extends SetupPresenter {

    public static final int DEFAULT_STATE = 0;

    /** A step that receives the result of a request chain started by the installer. */
    public interface InstallStep {
    }

    public final HttpClient client;
    /** Number of video input channels the recorder reports; bounds channelIds. */
    public int installStep;
    public final String firmwareFileName;

    public HikvisionInstaller(HttpClient client, CameraDevice camera) {
        super(camera);
        this.client = client;
        this.firmwareFileName = "HIK_FIRMWARE" + System.currentTimeMillis() + ".file";
    }

    public static boolean isOkResponse(String response) {
        return response != null && !response.isEmpty() && response.contains("200 OK");
    }

    /**
     * Reports a failed login probe: an empty response is a connection failure, a 401 is a
     * credentials failure, a notActivated sub-status is a recorder that is not activated.
     */
    public static void checkLoginResult(HikvisionInstaller installer, LoginResultListener listener, String response) {
        if (response != null && !response.isEmpty()) {
            boolean authorized = !response.contains("401 Unauthorized");
            listener.onResult(authorized, !response.contains("subStatusCode") || !response.contains("notActivated"), null);
        } else {
            listener.onResult(false, false, null);
        }
    }

    /** Reads the recorder's HTTP and RTSP ports, then creates the operator account. */
    public static void checkCapabilities(HikvisionInstaller installer) {
        installer.setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.checking_capabilities));
        installer.setProgress(0.5F);
        installer.client.sendRequest("GET", "/ISAPI/Security/adminAccesses", null, null, new UserAccountCallback(installer));
    }

    /** Polls the activation status until the recorder answers again after a reboot. */
    public static void waitForRestart(HikvisionInstaller installer) {
        installer.setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.waiting_for_camera_restart));
        installer.client.sendRequest("GET", "/SDK/activateStatus", null, null, new RebootWaitHandler(installer));
    }

    /** Gives the new operator account live view and playback on every channel. */
    public static void configureUserPermissions(final HikvisionInstaller installer, int userId) {
        installer.setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.configuring_user_account));
        installer.setProgress(0.7F);
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<UserPermission>"
                + "<id>" + userId + "</id>"
                + "<userID>" + userId + "</userID>"
                + "<userType>operator</userType>"
                + "<remotePermission>"
                + "<preview>true</preview>"
                + "<playBack>true</playBack>"
                + "</remotePermission>"
                + "</UserPermission>";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", Integer.toString(body.length()));
        headers.put("Content-Type", "application/xml");
        installer.client.sendRequest("PUT", "/ISAPI/Security/UserPermission/" + userId, headers, body, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (isOkResponse(response)) {
                    installer.device.registerChannels();
                } else {
                    installer.requestSetup(response);
                }
            }
        });
    }

    /** Starts the install with the activation check. */
    public final void start() {
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.checking_camera_status));
        setProgress(0.1F);
        client.sendRequest("GET", "/SDK/activateStatus", null, null, new CallbackAdapter(9, this));
    }

    @Override
    public void retry() {
        start();
    }

    /** Sets the recorder's clock to the phone's time and time zone. */
    public final void setTime() {
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.setting_time));
        setProgress(0.2F);
        String currentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime());
        String timeZone = TimeUtils.getPosixTimeZone();
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time>"
                + "<timeMode>manual</timeMode>"
                + "<localTime>" + currentTime + "</localTime>"
                + "<timeZone>" + timeZone + "</timeZone></Time>";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", Integer.toString(body.length()));
        headers.put("Content-Type", "application/xml");
        client.sendRequest("PUT", "/ISAPI/System/time", headers, body, new NtpSetupResponseHandler(this, currentTime, timeZone, body));
    }

    /** Reboots the recorder after a firmware update that needs it, then waits for it. */
    public final void restartRecorder() {
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.restarting_camera));
        setProgress(0.4F);
        camera.ignoreErrors = true;
        camera.lastSeen = System.currentTimeMillis() / 1000L;
        client.sendRequest("PUT", "/ISAPI/System/reboot", null, null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                waitForRestart(HikvisionInstaller.this);
            }
        });
    }

    /** The firmware is current: go on with the account set-up. */
    public final void onUpToDate() {
        checkCapabilities(this);
    }

    public final String getDeviceName(JSONObject info) {
        String manufacturer = info.optString("manufacturer");
        String model = info.optString("model");
        return model.isEmpty() ? manufacturer : manufacturer + " " + model;
    }

    /**
     * Last step, once every active channel is registered: refreshes the account's cameras and
     * reports success (0.95 on the view).
     */
    public final void configureParams() {
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.finishing_setup));
        AccountManager accountManager = AccountManager.instance;
        accountManager.refreshVisibleCameras();
        accountManager.refreshCameraInfo();
        JSONObject info = new JSONObject();
        try {
            info.put("action", "complete");
            info.put("name", camera.name);
            info.put("identifier", camera.serialNumber);
            info.put("channels", channels.size());
        } catch (JSONException e) {
            e.toString();
        }
        MetadataQueue.instance.addEvent(MetadataQueue.EventBuilder.makeValueEvent("recorder_setup", info), true);
        setProgress(0.95F);
    }

    /** Asks the recorder for its channel detection states; the listener gets the counts. */
    public final void queryChannelStatus(SetupPresenter.ProgressListener listener) {
        client.sendRequest("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status", null, null,
                new app.callbacks.ResponseHandler(11, this, listener));
    }
}
