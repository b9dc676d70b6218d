/*
 * Handles the JSON reply to a device registration request. When the reply holds a result object,
 * onResult builds a camera device from it and from the setup's camera, starts a settings session
 * for it and waits on a semaphore. It then writes device and default preferences, sends them and
 * records the device as a channel of the setup's client. A null reply, a reply without result, or
 * a missing JSON field each lead to the client's setup-failed call. The device field must be a
 * DeviceSetup, and the calling thread can be blocked for up to sixty seconds.
 */
package app.core;

import android.content.SharedPreferences;

import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.devicesetup.DeviceSession;
import app.devicesetup.SemaphoreReleaseListener;
import app.setup.DeviceSetup;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.utils.PreferenceKeys;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRegistrationCallback implements CameraDevice.JsonCallback {
    /**
     * Cast to DeviceSetup in onResult; any other type there throws ClassCastException.
     */
    public final Object device;
    /**
     * Becomes the new device's channel number and, as a decimal string, its key in the client's
     * channel map; for example, 2 is stored under "2".
     */
    public final int index;

    public DeviceRegistrationCallback(final int index, final Object device) {
        this.device = device;
        this.index = index;
    }

    @Override
    public final void onResult(final JSONObject jsonObject) {
        final DeviceSetup deviceSetup = (DeviceSetup) this.device;
        final int index = this.index;
        if (jsonObject != null) {
            deviceSetup.getClass();
            jsonObject.toString();
            if (jsonObject.has("result")) {
                try {
                    final JSONObject jsonObject2 = jsonObject.getJSONObject("result");
                    final CameraDevice cameraDevice = new CameraDevice();
                    // The uid fills both id fields.
                    cameraDevice.deviceId = cameraDevice.uid = jsonObject2.getString("uid");
                    // The group is the second dot-separated part of the uid; for example,
                    // "ab.12.x" gives "12", while a uid with no dot throws
                    // ArrayIndexOutOfBoundsException.
                    cameraDevice.group = cameraDevice.uid.split("\\.")[1];
                    cameraDevice.logger = jsonObject2.getString("logger");
                    final String countryCode = deviceSetup.camera.regionCode;
                    cameraDevice.description = jsonObject2.getString("apiKey");
                    cameraDevice.hostAddress = deviceSetup.camera.hostAddress;
                    cameraDevice.port = deviceSetup.camera.port;
                    cameraDevice.label = jsonObject2.getString("authenticator").replace("http://", "").replace("https://", "");
                    cameraDevice.channelNumber = index;
                    deviceSetup.client.getClass();
                    final DeviceSession deviceSession = new DeviceSession(cameraDevice);
                    // The semaphore starts with no permits, so the wait below ends early only if
                    // something releases a permit, such as the listener it is handed; otherwise it
                    // ends after sixty seconds.
                    final Semaphore semaphore = new Semaphore(0);
                    deviceSession.listener = new SemaphoreReleaseListener(semaphore);
                    deviceSession.fetchSettings(true);
                    // Wait up to a minute for the session to report back.
                    try {
                        semaphore.tryAcquire(60L, TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {}
                    // Whether a permit arrived or the wait timed out or was interrupted, execution
                    // reaches this point and reads whatever model name the session's device holds.
                    final String modelName = ((CameraDevice) deviceSession.device).modelName;
                    final SharedPreferences a = deviceSession.prefs;
                    // These three values come from the session's device and the signed-in account,
                    // unlike the constant defaults that follow.
                    PelvilorUtils.putPreference("DeviceName", a, modelName);
                    PelvilorUtils.putPreference("accountShownInSettings", a, AccountManager.instance.email);
                    PelvilorUtils.putPreference("DeviceNumber", a, ((CameraDevice) deviceSession.device).group);
                    PelvilorUtils.putPreferenceIfAbsent("timestamp", a, PreferenceKeys.DEFAULT_TIMESTAMP);
                    PelvilorUtils.putPreferenceIfAbsent("timestampDevice", a, PreferenceKeys.DEFAULT_TIMESTAMP);
                    PelvilorUtils.putPreferenceIfAbsent("recordingCommandStart", a, 1L);
                    PelvilorUtils.putPreferenceIfAbsent("recordingCommandEnd", a, 0L);
                    PelvilorUtils.putPreferenceIfAbsent("MotionSensitivity", a, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
                    PelvilorUtils.putPreferenceIfAbsent("notificationAlerts", a, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
                    PelvilorUtils.putPreferenceIfAbsent("minTimeBetweenNotifications", a, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
                    PelvilorUtils.putPreferenceIfAbsent("emailAlerts", a, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
                    PelvilorUtils.putPreferenceIfAbsent("minTimeBetweenEmails", a, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
                    PelvilorUtils.putPreferenceIfAbsent("DisplayStreamInfo", a, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
                    PelvilorUtils.putPreferenceIfAbsent("sessionInProgress", a, Boolean.TRUE);
                    PelvilorUtils.putPreferenceIfAbsent("emailWhenOffline", a, config.AppConfig.emailWhenOffline);
                    PelvilorUtils.putPreferenceIfAbsent("notificationWhenOffline", a, config.AppConfig.notificationWhenOffline);
                    PelvilorUtils.putPreferenceIfAbsent("AutoSensitivityAdjust", a, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
                    PelvilorUtils.putPreferenceIfAbsent("CameraLocation", a, PreferenceKeys.DEFAULT_IP_CAM_LOCATION);
                    PelvilorUtils.putPreferenceIfAbsent("trigger_type", a, PreferenceKeys.DEFAULT_IP_CAM_TRIGGER_TYPE);
                    PelvilorUtils.putPreferenceIfAbsent("VideoQuality", a, PreferenceKeys.DEFAULT_VIDEO_QUALITY);
                    PelvilorUtils.putPreferenceIfAbsent("AlarmOutputLength", a, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH);
                    PelvilorUtils.putPreferenceIfAbsent("minTimeBetweenAlarmOutputTrigger", a, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_GAP);
                    PelvilorUtils.putPreferenceIfAbsent("alarm_state", a, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS);
                    // Committing first means the values above are stored by the time sendSettings
                    // runs with the LastSetBy key.
                    deviceSession.prefsEditor.commit();
                    deviceSession.sendSettings(new String[] { "LastSetBy" });
                    // The device goes into the client's channel map only after its settings are
                    // committed and sent, and registerChannels then runs with the updated map.
                    deviceSetup.client.channels.put(Integer.toString(index), cameraDevice);
                    deviceSetup.registerChannels();
                }
                catch (JSONException ex2) {
                    jsonObject.toString();
                    // Reached when any of uid, logger, apiKey or authenticator is missing or has
                    // the wrong type in the result object.
                    deviceSetup.client.showSetupFailed();
                }
            }
            else {
                deviceSetup.client.showSetupFailed();
            }
        }
        else {
            deviceSetup.client.showSetupFailed();
        }
    }
}
