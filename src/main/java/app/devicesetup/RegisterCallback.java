/*
 * Continues device setup after a registration reply. It stores the returned authenticator, uid and
 * group on the owner's device, then logs in on a separate thread. The login reply fills the stream
 * and logging fields. The device's settings are then fetched, defaults written for keys not yet
 * set, the settings sent back and configureApp called. A null or failed reply at either stage goes
 * to handleError with a message or the raw reply, and the chain stops there.
 */
package app.devicesetup;

import app.camera3.CameraDevice;
import app.camera3.LoginThread;
import app.core2.AccountManager;
import app.core2.SettingsSync;
import config.AppConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import static app.pelvilor.util.PelvilorUtils.putPreference;
import static app.pelvilor.util.PelvilorUtils.putPreferenceIfAbsent;
import static com.pelvilor.utils.PreferenceKeys.*;

public final class RegisterCallback implements CameraDevice.JsonCallback {
    public final CameraSetupTask owner;

    public RegisterCallback(CameraSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject response) {
        if (response != null) {
            if (response.has("result")) {
                JSONObject result = response.optJSONObject("result");
                owner.device.label = result.optString("authenticator")
                        .replace("https://", "");
                String userId = result.optString("uid");
                // deviceId and uid are given the same value.
                owner.device.deviceId = owner.device.uid = userId;
                // The group is the second dot-separated part of the uid, so "a.b.c" gives "b"; a
                // uid without a dot throws ArrayIndexOutOfBoundsException here.
                owner.device.group = owner.device.uid.split("\\.")[1];

                CameraDevice.JsonCallback loginCallback = new CameraDevice.JsonCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        if (response != null) {
                            if (response.has("result")) {
                                JSONObject result = response.optJSONObject("result");
                                owner.device.logger = result.optString("logger");
                                owner.device.wowza = result.optString("wowza");
                                owner.device.streamName = result.optString("streamname");
                                // The apiKey value is kept in the device's description field.
                                owner.device.description = result.optString("apiKey");
                                if (owner.device.uid == null || owner.device.group == null
                                        || owner.device.streamName == null || owner.device.wowza == null) {
                                    owner.handleError("Failed to fetch account info", false);
                                    return;
                                }


                                final SettingsSync session = new SettingsSync(owner.device);
                                // The semaphore starts with no permits, so tryAcquire blocks until
                                // SemaphoreReleaseListener releases one on the fetch result,
                                // whether it succeeded or failed.
                                final Semaphore semaphore = new Semaphore(0);
                                session.listener = new SemaphoreReleaseListener(semaphore);
                                session.fetchSettings(true);
                                try {
                                    // After 60 seconds without a result the code goes on anyway,
                                    // because the tryAcquire return value is not checked.
                                    semaphore.tryAcquire(60, TimeUnit.SECONDS);
                                } catch (InterruptedException e) {
                                }
                                // These three keys are always overwritten; the
                                // putPreferenceIfAbsent calls below fill only keys that have no
                                // value yet.
                                putPreference("DeviceName", session.prefs, ((CameraDevice) session.device).modelName);
                                putPreference("accountShownInSettings", session.prefs, AccountManager.instance.email);
                                putPreference("DeviceNumber", session.prefs, ((CameraDevice) session.device).group);

                                putPreferenceIfAbsent("timestamp", session.prefs, DEFAULT_TIMESTAMP);
                                putPreferenceIfAbsent("timestampDevice", session.prefs, DEFAULT_TIMESTAMP);
                                putPreferenceIfAbsent("recordingCommandStart", session.prefs, 1L);
                                putPreferenceIfAbsent("recordingCommandEnd", session.prefs, 0L);
                                putPreferenceIfAbsent("MotionSensitivity", session.prefs, DEFAULT_MOTION_SENSITIVITY);
                                putPreferenceIfAbsent("notificationAlerts", session.prefs, DEFAULT_NOTIFICATION_ALERTS);
                                putPreferenceIfAbsent("minTimeBetweenNotifications", session.prefs, DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
                                putPreferenceIfAbsent("emailAlerts", session.prefs, DEFAULT_EMAIL_ALERTS);
                                putPreferenceIfAbsent("minTimeBetweenEmails", session.prefs, DEFAULT_MIN_TIME_BETWEEN_EMAILS);
                                putPreferenceIfAbsent("DisplayStreamInfo", session.prefs, DEFAULT_DISPLAY_STREAM_INFO);
                                putPreferenceIfAbsent("sessionInProgress", session.prefs, Boolean.TRUE);
                                putPreferenceIfAbsent("emailWhenOffline", session.prefs, AppConfig.emailWhenOffline);
                                putPreferenceIfAbsent("notificationWhenOffline", session.prefs, AppConfig.notificationWhenOffline);
                                putPreferenceIfAbsent("AutoSensitivityAdjust", session.prefs, DEFAULT_AUTO_SENSITIVITY_ADJUST);
                                putPreferenceIfAbsent("CameraLocation", session.prefs, DEFAULT_IP_CAM_LOCATION);
                                putPreferenceIfAbsent("trigger_type", session.prefs, DEFAULT_IP_CAM_TRIGGER_TYPE);
                                putPreferenceIfAbsent("AlarmOutputLength", session.prefs, DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH);
                                putPreferenceIfAbsent("minTimeBetweenAlarmOutputTrigger", session.prefs, DEFAULT_IP_CAM_ALARM_OUTPUT_GAP);
                                putPreferenceIfAbsent("alarm_state", session.prefs, DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS);
                                putPreferenceIfAbsent("VideoQuality", session.prefs, DEFAULT_VIDEO_QUALITY);
                                putPreferenceIfAbsent("SuperzoomEnabled", session.prefs, DEFAULT_SUPERZOOM_ENABLED);
                                // The audio default is written only for devices that report audio
                                // as enabled.
                                if (((CameraDevice) session.device).audioEnabled) {
                                    putPreferenceIfAbsent("AudioEnabled", session.prefs, DEFAULT_IP_CAM_AUDIO_ENABLED);
                                }

                                // The edits are committed before the settings are sent and
                                // configureApp runs.
                                session.prefsEditor.commit();
                                // Only the LastSetBy key name is passed to sendSettings.
                                session.sendSettings(new String[]{"LastSetBy"});
                                owner.configureApp();
                            } else {
                                owner.handleError(response.toString(), false);
                            }
                        } else {
                            owner.handleError("no response from /login", false);
                        }
                    }
                };

                // Login runs on its own thread, so the registration callback returns at once.
                // loginCallback, including its blocking settings fetch, runs wherever LoginThread
                // invokes it.
                LoginThread loginThread = new LoginThread(owner.device, loginCallback);
                loginThread.start();

            } else {
                owner.handleError(response.toString(), false);
            }
        } else {
            owner.handleError("no response from /register", false);
        }
    }
}
