/*
 * Keeps one camera's settings in a per-camera SharedPreferences file and exchanges them with the
 * server through AccountManager. FetchSettingsTask loads the camera's settings, for IP camera
 * models also stores NVR mode and two flags read over HTTP, copies them into the preferences with
 * applySettings and reports to the SettingsCallback. sendSettings snapshots named preferences and
 * runs SendSettingsTask, which fetches the server copy, holds back while a recent change is
 * unconfirmed, lays the local changes over newer server values, then sends the whole set.
 * LiveCommandTask asks a camera to go live, either directly or by writing a time-limited
 * liveCommand into its settings. applySettings and loadSettings convert between the server's JSON
 * and flat preference keys, and all tasks share the outer instance's preferences, editor and
 * dialog field.
 */
package app.core2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.BaseRequest;
import config.AppConfig;
import app.core.MiscHelpers;
import app.live.MetadataQueue;
import mask.MaskStore;
import app.pelvilor.util.PelvilorUtils;

/**
 * Synchronises the settings of one camera between the local preferences and
 * the server.
 */
public class SettingsSync {

  public static final int logCode = 0;

  /**
   * Both tasks call onFetchResult from onPostExecute on the main thread; FetchSettingsTask passes
   * its failed flag, SendSettingsTask its succeeded flag.
   */
  public interface SettingsCallback {

    public void onDismissed();

    public void onFetchResult(boolean failed);

  }
  /**
   * Holds the last dialog shown by showDialog or by the camera-limit path; FetchSettingsTask
   * dismisses whatever it holds when it finishes.
   */
  public InfoDialogFragment dialog;
  public Map<String, ?> pendingSettings;
  public final Object lock = new Object();
  public SettingsCallback listener;
  /**
   * True from SendSettingsTask.onPreExecute until its onPostExecute has called the listener.
   */
  public boolean updating = false;
  public boolean busy = false;
  /**
   * May be null (see the single-argument constructor); it is used to show dialogs and to look up
   * translated strings.
   */
  public final Activity activity;
  public final SharedPreferences prefs;
  /**
   * One editor for the whole instance; saveTimestamp, applySettings and loadSettings(true) all
   * write through it and commit each time.
   */
  public final SharedPreferences.Editor prefsEditor;
  public CameraDevice device;
  public final boolean frontFacingCamera = PelvilorApplication.appContext.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT);

  /**
   * The preferences file is resolved once here, so a later change to device or its id does not
   * move this instance to another file.
   */
  public SettingsSync(CameraDevice device, Activity activity) {
    this.activity = activity;
    this.device = device;

    prefs = prefsFor(device);
    prefsEditor = prefs.edit();

    AppConfig.getInstance();

  }

  public SettingsSync(CameraDevice device, Activity activity, SettingsCallback listener) {
    this(device, activity);
    this.listener = listener;
  }

  /**
   * For a camera being set up away from any screen; no dialog can be shown.
   */
  public SettingsSync(CameraDevice device) {
    // With a null activity, showDialog fails inside its own catch, so prompts from the tasks
    // simply do not appear.
    this(device, null);
  }

  /**
   * Returns the preferences file for the given camera
   */
  public static SharedPreferences prefsFor(CameraDevice camera) {
    SharedPreferences prefs;
    // A camera whose id equals this phone's uid is the phone itself and shares remotePrefs(); any
    // other id, say "g1.u7", gets the file "g1.u7-PelvilorViewerPreferences".
    if (camera.deviceId.equals(PelvilorUtils.getPhoneUid())) {
      // this phone's own camera
      prefs = remotePrefs();
    } else {
      prefs = PelvilorApplication.appContext.getSharedPreferences(
              ((camera.deviceId == null) ? "" : camera.deviceId)
              + "-PelvilorViewerPreferences", Context.MODE_PRIVATE);
    }
    return prefs;
  }

  /**
   * Returns the remote preferences file of this phone.
   */
  public static SharedPreferences remotePrefs() {
    SharedPreferences prefs;
    prefs = PelvilorApplication.appContext.getSharedPreferences(
            PelvilorUtils.getPhoneUid() + "-PelvilorRemotePreferences",
            Context.MODE_PRIVATE);
    return prefs;
  }
  private static final String multiProcPrefsName = "PelvilorMultiProcess";

  /**
   * Returns the preferences shared between processes
   */
  public static SharedPreferences multiProcessPrefs() {
    // The name is fixed and MODE_MULTI_PROCESS is requested, so every process of the app opens the
    // same file.
    return PelvilorApplication.appContext.getSharedPreferences(
            multiProcPrefsName,
            Context.MODE_MULTI_PROCESS);
  }

  /**
   * Creates the base request body for sending settings
   */
  public final JSONObject buildRequestBody() {
    // metadata is put in while still empty and filled later by reference, so callers fetch it back
    // with getJSONArray and append a settings_data object. uid names this phone when the device is
    // recording, otherwise the camera itself.
    JSONObject obj = new JSONObject();
    JSONArray metadata = new JSONArray();
    try {
      obj.put("token", AccountManager.instance.authToken);
      obj.put("version", "1.1");

      obj.put("metadata", metadata);
      obj.put("uid", this.device.recording
              ? PelvilorUtils.getPhoneUid()
              : device.deviceId);
    } catch (JSONException e) {
      // Should not happen
    }
    return obj;
  }

  /**
   * Synchronous request to /simple/.../config/nvrmode endpoint
   */
  public final HttpUtil.Response fetchConfig(String token) {
    // The id is split at dots into guid and user, so "g1.u7" yields the ".../simple/g1/u7/config"
    // path with "/nvrmode" added by MiscHelpers.concat; parts after the second are ignored. An id
    // without a dot, or a null id, returns null without a request. The call blocks, which is why
    // FetchSettingsTask runs it in the background.
    String authUrl = AccountManager.instance.authenticatorUrl;
    final String deviceId = device.deviceId;
    String partGuid = null;
    String partUser = null;
    if (deviceId != null && deviceId.contains(".")) {
      String[] parts = deviceId.split("\\.");
      partGuid = parts[0];
      partUser = parts[1];
    }
    if (deviceId != null && partUser != null) {
      String url = MiscHelpers.concat(
              String.format("%s/simple/%s/%s/config",
                      authUrl, partGuid, partUser), "/nvrmode");
      HashMap<String, String> headers = new HashMap<>();
      headers.put("Authorization", "PelvilorToken " + token);
      headers.put("api-version", "2.0.0");
      return HttpUtil.execute(url, "GET", null, headers, null);
    }
    return null;
  }

  public final String getDeviceName() {
    String name = PelvilorUtils.getPreferenceString("DeviceName",
            prefs, PelvilorUtils.getDeviceMarketingName());
    return name;
  }

  public final double getTimestamp() {
    // Read back as text written by saveTimestamp or applySettings. When nothing is stored, 2.0 is
    // returned, so any real server timestamp counts as newer in mergeChanges.
    return Double.parseDouble(prefs.getString("timestamp", "2"));
  }

  public final void fetchSettings(boolean showProgress) {
    // With showProgress, a loading dialog (type 3) stays up until the task's onPostExecute closes
    // it.
    new FetchSettingsTask(showProgress)
            .execute();
  }

  /**
   *
   * @param theseSettings names of the settings to send, or null
   */
  public void sendSettings(String[] theseSettings) {
    // A null list leaves changes null; the task then sends the whole local set, after taking any
    // newer server values, without per-key merging or events.
    JSONObject theseSettingsJson = null;
    if (theseSettings != null) {
      // Reads the local copy first without moving the timestamp, so newer server settings still merge.
      loadSettings(false);
      theseSettingsJson = new JSONObject();
      // Each named value is snapshotted now, before the task may overwrite the preferences with
      // newer server settings, so mergeChanges can lay these values back on top. The two motion
      // grid names are read through MaskStore rather than as plain preferences; a duplicate name
      // just puts the same value twice.
      for (int i = 0; i < theseSettings.length; i += 1) {
        try {
          if (theseSettings[i].equals("motionGridBack")) {
            theseSettingsJson.put(theseSettings[i], MaskStore.getMotionGrid(false, prefs));
          } else if (theseSettings[i].equals("motionGridFront")) {
            theseSettingsJson.put(theseSettings[i], MaskStore.getMotionGrid(true, prefs));
          } else {
            theseSettingsJson.put(theseSettings[i], PelvilorUtils.getPreferenceValue(prefs, theseSettings[i]));
          }
        } catch (JSONException e) {
          // Should not happen
        }
      }
    }

    new SendSettingsTask(theseSettingsJson)
            .execute();
  }

  public final void saveTimestamp(double timestamp) {
    // Kept as text, so 1000.5 becomes "1000.5" and getTimestamp can parse it back. For a recording
    // device timestampDevice gets the same text, so the two stay equal.
    String timestampString = Double.toString(timestamp);
    prefsEditor.putString("timestamp", timestampString);
    if (device.recording) {
      prefsEditor.putString("timestampDevice", timestampString);
    }
    prefsEditor.commit();
  }

  public final void showDialog(int type, String msg) {
    // Always uses the tag "dialog", so InfoDialogFragment.show replaces any earlier dialog and its
    // onDismiss removes this one. Any failure, including a null activity, is dropped.
    try {
      dialog = InfoDialogFragment.newInstance(type, "", msg);
      dialog.show(activity.getFragmentManager(), "dialog");
    } catch (Exception e) {
    }
  }

  /**
   * Fetches the camera's settings for their VersionNumber; when the version is unknown, the camera
   * is an IP model, or isVersionAtLeast(4, 5, 0, …) holds, a "livecommand" camera task is sent,
   * and otherwise sendLiveCommand writes the command into the settings and sends them through the
   * server.
   */
  public final class LiveCommandTask extends AsyncTask<String, Void, String> {

    /**
     * Filled by doInBackground and then rewritten in place by sendLiveCommand.
     */
    public JSONObject settings;

    @Override
    public final String doInBackground(String... params) {
      String[] deviceVersion = null;
      try {
        settings = AccountManager.instance.fetchCameraSettings(device);
        if (settings.has("VersionNumber")) {
          try {
            deviceVersion = settings.getString("VersionNumber").split("\\.");
          } catch (JSONException ex) {
            ex.toString();
          } catch (NumberFormatException ex) {
            ex.toString();
          }
        }
      } catch (Exception ex) {
        // A failed fetch leaves deviceVersion null, which picks the camera-task route below.
        ex.toString();
      }

      try {
        if (deviceVersion == null
                || device.isIpCamModel()
                || PelvilorUtils.isVersionAtLeast(
                        4, 5, 0, deviceVersion)) {
          PelvilorUtils.sendCameraTask(device.host,
                  device.deviceId, "livecommand");
        } else {
          sendLiveCommand();
        }
      } catch (Exception ex) {
        ex.getMessage();
      }
      return null;
    }

    public final void sendLiveCommand() throws JSONException {
      if (device.isIpCamModel()) {
        return;
      }

      if (settings.has("liveCommand")) {
        settings.remove("liveCommand");
      }
      if (settings.has("LastSetBy")) {
        settings.remove("LastSetBy");
      }
      // s is set to 1 and e is the end time in whole seconds: at 1,000,000 ms now, e = (1,000,000
      // + 65,000) / 1000 = 1065.
      JSONObject liveCommand = new JSONObject();
      liveCommand.put("s", 1);
      // end: 65 seconds from now, in seconds
      liveCommand.put("e", (System.currentTimeMillis()
              + 65000L) / 1000L);
      settings.put("liveCommand", liveCommand);
      // record which device set this
      settings.put("LastSetBy", getDeviceName());
      // The timestamp is renewed only when the fetched settings already carry one, and it keeps a
      // fractional part, unlike e.
      if (settings.has("timestamp")) {
        settings.remove("timestamp");
        settings.put(
                "timestamp",
                System.currentTimeMillis() / (double) 1000);
      }
      JSONObject requestBody = buildRequestBody();
      JSONArray metadata = requestBody.getJSONArray("metadata");
      JSONObject settingsInnerJson = new JSONObject();
      // JSONObject.put returns the object itself, so this appends {"settings_data": settings} to
      // the request's metadata array.
      metadata.put(settingsInnerJson.put("settings_data", settings));
      JSONObject queue = new JSONObject();
      // The request body is wrapped once more under "data", the shape addViewer receives here and
      // in sendChanges.
      queue.put("data", requestBody);
      AccountManager.instance.addViewer(device, queue);
      requestBody.toString();
    }
  }

  /**
   * Grab the remote settings, merge with existing local settings, and send to
   * remote.
   *
   */
  public final class SendSettingsTask extends AsyncTask<String, Void, String> {

    public final SettingsSync owner = SettingsSync.this;
    /**
     * Values snapshotted by sendSettings, or null to send the full local set.
     */
    public final JSONObject changes;
    public JSONObject current = null;
    /**
     * The settings to send; mergeChanges builds it from the preferences when the server copy is
     * newer, otherwise buildChanges does.
     */
    public JSONObject remote = null;
    /**
     * Starts true; the sync path sets it false, and checkTimestamp sets it false again when it
     * refuses. It stays true only on the camera-limit path, and onPostExecute passes it to
     * onFetchResult.
     */
    public boolean succeeded = true;
    public JSONObject response;

    public SendSettingsTask(JSONObject changes) {
      this.changes = changes;
    }

    @Override
    public final void onPreExecute() {
      updating = true;
    }

    @Override
    public final String doInBackground(String... params) {
      // check to see if we can add a new camera
      if (AccountManager.instance.busy) {
        AccountManager.instance.busy = false;
        succeeded = AccountManager.instance.canAddCamera(device.deviceId);
        if (succeeded) {
          AnalyticsLogger.logPopupView("settings_camera_limit_reached_p");

          String title = PelvilorUtils.getTranslatedString(activity,
                  R.string.camera_limit_reached);
          String subTitle = PelvilorUtils.getTranslatedString(activity,
                  R.string.add_camera_buy_subscription);
          CameraLimitListener limitListener = new CameraLimitListener(this);

          try {
            dialog = InfoDialogFragment.newInstanceWithListener(
                    title, subTitle, 1, limitListener);
            dialog.show(activity.getFragmentManager(), "dialog");
          } catch (Exception e) {
          }

        }
      } else {
        succeeded = false;
      }

      if (!succeeded) {
        // Fetch remote settings
        current = AccountManager.instance.fetchCameraSettings(device);
      }

      if (!succeeded && current != null) {
        try {
          // The steps run in a fixed order: timestamp guard, merge, payload, send, then analytics
          // refresh. A failure in the merge, payload or send restores device.info into the
          // preferences and stops; a failed refresh does not, since the send has already happened.
          if (!checkTimestamp()) {
            reloadFromDevice();
            return null;
          }
        } catch (Exception e) {
          // on any error fall back to the stored device settings
          // and carry on
          reloadFromDevice();
          e.toString();
        }

        try {
          // Merge the changes into newer remote settings
          mergeChanges();
        } catch (Exception e) {
          e.toString();
          reloadFromDevice();
          return null;
        }

        try {
          // Create payload
          buildChanges();
        } catch (Exception e) {
          e.toString();
          reloadFromDevice();
          return null;
        }

        try {
          // Send the settings change
          sendChanges();
        } catch (Exception e) {
          reloadFromDevice();
          e.toString();
          return null;
        }

        try {
          // refresh the analytics enabled/disabled
          refreshAnalytics();
        } catch (Exception e) {
          e.toString();
        }
      } else {
        // Reached on the camera-limit path or when the server copy could not be fetched; nothing
        // is sent and the preferences are restored from device.info.
        reloadFromDevice();
      }

      return null;
    }

    /**
     * Refuses to save while the remote settings changed within the last
     * minute and the camera has not yet confirmed them.
     */
    public final boolean checkTimestamp() throws JSONException {

      // Worked case: timestamp 1000 and timestampDevice 990 differ; at now = 1030 the change is 30
      // s old, within 60, so the prompt shows, the server values are written locally and false
      // stops the send, while at now = 1070 it is 70 s old and the save goes ahead. IP models,
      // recording devices and equal values always pass; a missing key throws JSONException back to
      // doInBackground.
      if (device.isIpCamModel()) {
        return true;
      }

      // No checking for recording
      if (!device.recording) {
        // Check the timestamp period
        double settingsTimestamp = Double.parseDouble(current.getString(
                "timestamp"));
        double previous = Double.parseDouble(current.getString(
                "timestampDevice")); // last known timestamp
        if (settingsTimestamp != previous) {
          double now = System.currentTimeMillis() / 1000.0;
          double diff = 60;
          if (now - settingsTimestamp > diff) {
            // Out of period, accept this timestamp
            return true;
          } else {
            // We are still in sync period, trying to change
            // Display pop up and re-sync
            AnalyticsLogger.logPopupView("settings_updating_wait_p");

            String msg = PelvilorUtils.getTranslatedString(activity,
                    R.string.device_not_responding_check);

            showDialog(4, msg);
            applySettings(current);
            succeeded = false;
            return false;
          }
        }
      }
      return true;
    }

    /**
     * Stores the last known device settings locally on failure
     */
    public final void reloadFromDevice() {
      // Recording devices are left alone. Otherwise device.info, which sendChanges sets to the
      // last set it sent, overwrites the matching local preferences.
      if (!device.recording) {
        try {
          applySettings(device.info);
        } catch (JSONException ex) {
          ex.toString();
        }
      }
    }

    /**
     * Create a combined payload of the ui-delta and existing data
     */
    public final void buildChanges() throws JSONException {
      // Does nothing when mergeChanges already built remote. With changes, it first saves the
      // server's old value of each changed key except LastSetBy, then loadSettings(true) moves the
      // timestamp to now and becomes the payload, and each saved key is logged as a "send"
      // settings event with its old value, the sender and its new value.
      if (remote == null) {
        if (changes != null) {
          JSONArray settings = changes.names();
          JSONObject lastSent = new JSONObject();
          if (current != null) {
            for (int n = 0; n < settings.length(); ++n) {
              String key = (String) settings.get(n);
              if (!key.equals("LastSetBy")) {
                // current.opt gives null for a key the server lacks, and put with a null value
                // stores nothing, so such keys produce no event.
                lastSent.put(key, current.opt(key));
              }
            }
          }
          remote = loadSettings(true);
          settings = lastSent.names();
          for (int n = 0; settings != null && n < settings.length(); ++n) {
            String key = (String) settings.get(n);
            MetadataQueue.instance.addEvent(MetadataQueue.EventBuilder.makeSettingsEvent(
                    SettingsSync.this.device.deviceKey, "send", lastSent.opt(key),
                    remote.opt("LastSetBy"), key, remote.opt(key)),
                    true);
          }
        } else {
          // Without changes the whole local set is sent with its timestamp unmoved.
          remote = loadSettings(false);
        }
      }
    }

    /**
     * Resolves conflicts between newer remote settings and the local changes,
     * and updates the local settings
     */
    public final void mergeChanges() throws JSONException {
      // A missing server timestamp counts as 0, which never beats the local value (2.0 at least by
      // default), so nothing merges and remote stays null for buildChanges.
      double settingsTimestamp = current.has("timestamp")
              ? Double.parseDouble(current.getString("timestamp"))
              : 0;
      // Only merge when the remote settings are newer than the local ones
      if (settingsTimestamp > getTimestamp()) {
        // Using newer settings from server
        applySettings(current);

        // Worked case: server 1200 against local 1100, so the server set overwrites the
        // preferences, they are reloaded with the timestamp moved to now, each changed key is laid
        // back on top, and the merged set is stored locally again; a changed key the reloaded set
        // lacks is dropped. Without changes, the reload moves the timestamp only for a recording
        // device.
        if (changes != null) {
          // Load local settings
          remote = loadSettings(true);
          // Merge differences
          JSONArray updatedFields = changes.names();
          if (updatedFields != null) {
            for (int i = 0; i < updatedFields.length(); i += 1) {
              String key = updatedFields.getString(i);
              // The flat start and end change keys map onto the s and e fields of the reloaded
              // recordingCommand object and are dropped when that object is absent.
              if ("recordingCommandStart".equals(key)) {
                if (remote.has("recordingCommand")) {
                  remote.getJSONObject("recordingCommand")
                          .put("s", changes.get(key));
                }
              } else if ("recordingCommandEnd".equals(key)) {
                if (remote.has("recordingCommand")) {
                  remote.getJSONObject("recordingCommand")
                          .put("e", changes.get(key));
                }
              } else if (remote.has(key)) {
                remote.remove(key);
                remote.put(key, changes.get(key));
              }
            }
          }
          // Update UI local state with remote changes
          applySettings(remote);
        } else {
          // Use remote settings as-is
          remote = loadSettings(device.recording);
        }
      }
    }

    public final void sendChanges() throws JSONException {
      // Prepare JSON
      JSONObject queue = buildRequestBody();
      JSONArray metadata = queue.getJSONArray("metadata");
      JSONObject settingsContainer = new JSONObject();
      settingsContainer.put("settings_data", remote);
      metadata.put(settingsContainer);

      queue.toString(2);

      JSONObject queueProps = new JSONObject();
      queueProps.put("data", queue);

      // These reads throw JSONException when either timestamp is missing or not numeric, which
      // stops the send before addViewer and makes doInBackground restore device.info. For a
      // non-recording device loadSettings(true) moves only timestamp, so the two differ until
      // timestampDevice changes, which is what checkTimestamp watches.
      remote.getDouble("timestamp");
      remote.getDouble("timestampDevice");

      // Send changes
      response = AccountManager.instance.addViewer(device, queueProps);

      response.toString(2);
      // The server's reply is applied through PelvilorUtils; device.info then becomes the sent
      // set, so a later reloadFromDevice restores these values.
      PelvilorUtils.applySettingsResponse(response.toString(), SettingsSync.this);

      device.info = remote;

    }

    public final void refreshAnalytics() {
      // refetch the camera settings when one of these settings changed
      if (changes != null) {
        if (changes.has("analytics_enabled")) {
          AccountManager.instance.fetchSettings(device);
        } else if (changes.has("optimise_analytics")) {
          AccountManager.instance.fetchSettings(device);
        } else if (changes.has("stills_enabled")) {
          AccountManager.instance.fetchSettings(device);
        } else if (changes.has("recording_mode")) {
          AccountManager.instance.fetchSettings(device);
        }
      }
    }

    @Override
    public final void onPostExecute(String result) {
      // Runs on the main thread after doInBackground; updating is cleared only after the callback
      // has run.
      if (listener != null) {
        listener.onFetchResult(succeeded);
      }
      updating = false;
    }
  }

  public final class FetchSettingsTask extends AsyncTask<String, Void, String> {

    /**
     * Starts true, and only a successful loadCameraSettings clears it.
     */
    public boolean failed = true;
    public final boolean showProgress;

    public FetchSettingsTask(boolean showProgress) {
      this.showProgress = showProgress;
    }

    @Override
    public final void onPreExecute() {
      super.onPreExecute();
      if (showProgress) {
        // Display progress
        showDialog(3, "");
      }
    }

    @Override
    public final String doInBackground(String... params) {
      try {

        AccountManager account = AccountManager.instance;
        // Past this point only an exception reaching the outer catch, such as a config body
        // without "result", marks the fetch failed again.
        failed = !account.loadCameraSettings(device);

        if (!failed && device.isIpCamModel()) {

          HttpUtil.Response response;

          boolean fetchNvr = false;

          response = fetchConfig(account.authToken);
          // fetchNvr true means the config request gave no usable answer; the NVR mode read is
          // skipped but the settings request below still runs.
          if (response == null || !PelvilorUtils.isSuccessStatus(response.code)) {
            fetchNvr = true;
          }

          SharedPreferences prefs = SettingsSync.this.prefs;
          if (!fetchNvr) {
            JSONObject json = new JSONObject(response.body);
            json.toString();
            // optInt gives 0 when nvrmode is absent; a body without a result object throws, and
            // the outer catch marks the fetch failed.
            int mode = json.optJSONObject("result").optInt("nvrmode");
            device.setNvrMode(mode);
            prefs.edit().putInt("NVRMode", mode).commit();
          }

          response = (HttpUtil.Response) new BaseRequest(account)
                  .forDevice(device)
                  .build()
                  .blockingGet();
          // Each flag is read in its own try, so a missing RecordOnMotionEnabled does not stop
          // LiveVideoQuality from being stored from mainstream_live.
          if (PelvilorUtils.isSuccessStatus(response.code)) {
            try {
              JSONObject json = new JSONObject(response.body);
              json = json.getJSONObject("result");
              boolean value = json.getJSONObject("settings").getBoolean("RecordOnMotionEnabled");
              prefs.edit().putBoolean("RecordOnMotionEnabled", value).commit();
            } catch (Exception e) {
              e.toString();
            }

            try {
              JSONObject json = new JSONObject(response.body);
              json = json.getJSONObject("result");
              boolean value = json.getBoolean("mainstream_live");
              prefs.edit().putBoolean("LiveVideoQuality", value).commit();
            } catch (Exception e) {
              e.toString();
            }

          }

        }

        if (!failed && device.info != null) {
          // device.info is written into the preferences only after a successful load.
          applySettings(device.info);
        }

      } catch (Exception e) {
        e.getMessage();
        failed = true;
      }

      return null;
    }

    @Override
    public final void onPostExecute(String result) {

      try {
        // The progress dialog from onPreExecute, or whatever else the dialog field holds, is
        // closed first.
        if (dialog != null && dialog.isVisible()) {
          dialog.dismiss();
        }
      } catch (Exception ex) {
      }

      boolean failedFirmware = false;

      // Firmware gate for non-IP cameras: an empty VersionNumber, or one for which
      // isVersionAtLeast(3, 3, 1, …) is false, marks the fetch failed and shows the update prompt
      // (type 4) in place of the listener call; an absent VersionNumber key skips the check.
      if (!failed && device.info.has("VersionNumber")) {
        try {
          if (!device.isIpCamModel()) {
            if (device.info.getString("VersionNumber").isEmpty()) {
              failed = true;
              failedFirmware = true;
            } else if (!PelvilorUtils.isVersionAtLeast(3, 3, 1,
                    device.info.getString("VersionNumber").split("\\."))) {
              failed = true;
              failedFirmware = true;
            }
          }
        } catch (Exception ex) {
          ex.getMessage();
        }
      }

      if (failedFirmware) {
        AnalyticsLogger.logPopupView("settings_rmt_ctrl_unavailable_p");

        String msg = PelvilorUtils.getTranslatedString(activity,
                R.string.device_needs_updating_latest);
        showDialog(4, msg);
      } else {
        if (listener != null) {
          listener.onFetchResult(failed);
        }
      }
    }
  }

  /**
   * Store remote settings to local SharedPreferences
   */
  public void applySettings(JSONObject settings) throws JSONException {
    // The stored map is read once before any edit, and every edit is committed together at the
    // end. Command objects become two longs: recordingCommand {s: 5, e: 9} stores
    // recordingCommandStart 5 and recordingCommandEnd 9, with 0 for a missing field.
    Map<String, ?> stored = prefs.getAll();
    JSONArray keys = settings.names();
    for (int i = 0; keys != null && i < keys.length(); i += 1) {
      String key = keys.getString(i);
      Object value = settings.get(key);
      Object old = stored.get(key);
      // The two command objects are kept locally as their start and end times.
      if (("recordingCommand".equals(key) || "liveCommand".equals(key)) && value instanceof JSONObject) {
        prefsEditor.putLong(key + "Start", ((JSONObject) value).optLong("s"));
        prefsEditor.putLong(key + "End", ((JSONObject) value).optLong("e"));
      } else if (value == JSONObject.NULL) {
        // A JSON null removes the key locally.
        prefsEditor.remove(key);
      } else {
        // A key already stored keeps its stored type; timestamps are always kept as text.
        String text = value.toString();
        // Worked cases: an old Boolean with value 1 stores true and with 0 stores false; an old
        // Integer with 3.7 stores 3; a new Double under "timestamp" stays text, while a new Double
        // under any other key becomes a float. Arrays and other objects are stored as their JSON
        // text.
        if (old instanceof Boolean || (old == null && value instanceof Boolean)) {
          prefsEditor.putBoolean(key, value instanceof Number
                  ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(text));
        } else if (old instanceof Integer || (old == null && value instanceof Integer)) {
          prefsEditor.putInt(key, (int) Double.parseDouble(text));
        } else if (old instanceof Long || (old == null && value instanceof Long)) {
          prefsEditor.putLong(key, (long) Double.parseDouble(text));
        } else if (old instanceof Float || (old == null && value instanceof Double
                && !key.startsWith("timestamp"))) {
          prefsEditor.putFloat(key, Float.parseFloat(text));
        } else {
          prefsEditor.putString(key, text);
        }
      }
    }
    prefsEditor.commit();
  }

  /**
   * Returns the local settings as the JSON the server keeps. forRemote marks settings about to
   * be sent as a new change: the timestamp is moved to now first.
   */
  public JSONObject loadSettings(boolean forRemote) {
    // The timestamp is committed before getAll runs, so the new value shows up in the result.
    if (forRemote) {
      saveTimestamp(System.currentTimeMillis() / 1000.0);
    }
    JSONObject settings = new JSONObject();
    try {
      for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
        String key = entry.getKey();
        // Start and end keys are folded back into one object: "recordingCommandStart" is cut after
        // "Command" (7 letters) to "recordingCommand" and fills its s; optJSONObject lets either
        // key arrive first. Other values go in with their stored types, so timestamps stay text.
        if (key.endsWith("CommandStart") || key.endsWith("CommandEnd")) {
          String name = key.substring(0, key.lastIndexOf("Command") + 7);
          JSONObject command = settings.optJSONObject(name);
          if (command == null) {
            command = new JSONObject();
            settings.put(name, command);
          }
          command.put(key.endsWith("Start") ? "s" : "e", entry.getValue());
        } else {
          settings.put(key, entry.getValue());
        }
      }
    } catch (JSONException e) {
      // Should not happen
    }
    return settings;
  }
}
