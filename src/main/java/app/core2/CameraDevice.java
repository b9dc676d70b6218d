/*
 * Holds the changing state of one camera on the account in public fields, which updateFromJson
 * fills from a server JSON object and small getters read back. Server status strings pass through
 * setStatus into the integer statusCode, which describeStatus turns into a localized label and
 * isActiveStatus tests. Values that must outlive the object, such as the list position and the NVR
 * mode, are kept in shared preferences keyed by the device id. setSpeed and refresh reach into the
 * shared AccountManager instance: the first flips its firstRun flag, and the second loads clips on
 * a background thread.
 */
package app.core2;

import android.os.AsyncTask;
import android.view.View;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents any given camera on an account. It contains
 * a number of properties which can change over time, including
 * the current status and the list of clips.
 */
public class CameraDevice implements Serializable {
    /**
     * The default of statusCode before setStatus runs. setStatus maps a null status to 1 rather
     * than 0, but describeStatus labels both as unknown.
     */
    public static final int STATUS_UNKNOWN = 0;

    public String model;
    public String group;
    public String uid;
    public boolean pendingUpdate;
    public boolean stalePower;
    public int statusCode;
    public ArrayList<String> tags;
    /**
     * A null list means the clips still have to be loaded, and refresh starts a load only in that
     * case.
     */
    public ArrayList<ClipItem> streams; // List of clips
    public String deviceId;
    public String name;
    public String apiKey;
    public String serialNumber;
    public String userName;
    public String password;
    public String host;
    public String lastThumb;
    public String lastStill;
    public String stillMode;
    /**
     * -1 stands for no reading. updateFromJson stores it when the battery key is missing, empty or
     * holds the text "null".
     */
    public int batteryLevel = -1;
    public int selectedIndex = 0;
    public String regionCode = "";
    public JSONArray motionZones = new JSONArray();
    public boolean recording = false;
    public boolean mainsPowered = false;
    public boolean live = false;
    public boolean audioEnabled = false;
    public boolean motionEnabled = false;
    public boolean hasSpeaker = false;
    public boolean hasMicrophone = false;
    public boolean nightVision = false;
    public boolean recordingEnabled = false;
    public boolean cloudEnabled = false;
    public boolean zoomEnabled = false;
    public boolean snapshotEnabled = false;
    public float speed = 0.0f;
    public boolean dirty = false;
    /**
     * Final, so clearThumbs empties this same list instead of replacing it. getThumbs hands it out
     * typed as a list of CameraRecord.
     */
    public final ArrayList thumbs = new ArrayList();
    public JSONObject info = new JSONObject();
    public JSONObject settings = new JSONObject();
    public JSONObject config = new JSONObject();
    public JSONObject extras = new JSONObject();
    public JSONObject state = new JSONObject();
    public String deviceKey;
    public boolean enabled;
    public boolean hdmiEnabled;
    public boolean switchedOn;
    /**
     * Viewer flags the device screen reads (plan subscription, read-only share, hidden settings
     * cog, analytics id); the device list parsing does not fill them yet, so they keep their
     * defaults.
     */
    public boolean subscribed;
    public boolean readOnly;
    public boolean hideSettings;
    public String analyticsId;
    /** Set while a settings fetch for this device runs. */
    public boolean settingsLoading;

    /**
     * Several codes share a label: 0, 1 and any code outside 2–11 give unknown, and 4 and 6 both
     * give live. For example, a status of "NOSTREAM" is stored as 6 and shown as live.
     */
    public static String describeStatus(int statusCode) {
        if (statusCode == STATUS_UNKNOWN) {
            return PelvilorApplication.appContext.getString(R.string.unknown);
        }
        String status;
        // status codes as assigned by setStatus
        switch (statusCode) {
            case 1:
                status = PelvilorApplication.appContext.getString(R.string.unknown);
                break;
            case 2:
                status = PelvilorApplication.appContext.getString(R.string.offline);
                break;
            case 3:
                status = PelvilorApplication.appContext.getString(R.string.standby);
                break;
            case 4:
                status = PelvilorApplication.appContext.getString(R.string.live);
                break;
            case 5:
                status = PelvilorApplication.appContext.getString(R.string.paused);
                break;
            case 6:
                status = PelvilorApplication.appContext.getString(R.string.live);
                break;
            case 7:
                status = PelvilorApplication.appContext.getString(R.string.usage_exceeded);
                break;
            case 8:
                status = PelvilorApplication.appContext.getString(R.string.disk_full);
                break;
            case 9:
                status = PelvilorApplication.appContext.getString(R.string.loading___);
                break;
            case 10:
                status = PelvilorApplication.appContext.getString(R.string.cellular_disabled);
                break;
            case 11:
                status = PelvilorApplication.appContext.getString(R.string.no_video);
                break;
            default:
                status = PelvilorApplication.appContext.getString(R.string.unknown);
                break;
        }
        return status;
    }

    /**
     * Each field is parsed in its own try block, so one malformed value does not stop the fields
     * after it. Keys that are absent leave most fields as they were. Battery and the final block
     * are the exceptions.
     */
    public static void updateFromJson(CameraDevice d, JSONObject j) {
        try {
            if (j.has("lastthumb")) {
                d.lastThumb = j.getString("lastthumb");
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
        }
        try {
            if (j.has("status")) {
                d.setStatus(j.getString("status"));
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
        }
        try {
            if (j.has("power")) {
                // Any power value other than the exact string "mains" clears mainsPowered. When
                // the key is absent, the previous value is kept.
                if ("mains".equals(j.get("power"))) {
                    d.mainsPowered = true;
                } else {
                    d.mainsPowered = false;
                }
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
        }
        try {
            if (j.has("battery")) {
                String battery = j.getString("battery");
                // A JSON null read with getString arrives as the text "null", so that text is
                // checked along with empty.
                if (battery==null || battery.isEmpty()  || "null".equals(battery)) {
                    d.batteryLevel = -1;
                } else {
                    // A value such as "85" becomes 85. A value such as "85%" throws
                    // NumberFormatException, which the catch below swallows, so the previous level
                    // stays in place.
                    d.batteryLevel = Integer.parseInt(battery);
                }
            } else {
                d.batteryLevel = -1;
            }
        } catch (JSONException | NumberFormatException e) {
        }
        try {
            if (j.has("stalepower")) {
                // Only the number 1 marks the power reading as stale; any other number clears the
                // flag.
                if (j.getInt("stalepower") == 1) {
                    d.stalePower = true;
                } else {
                    d.stalePower = false;
                }
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
        }
        try {
            // Unlike power and stalepower, these keys reset to "" or false when absent. If one
            // getter throws, the rest of this block is skipped.
            d.stillMode = j.has("stillmode") ? j.getString("stillmode") : "";
            d.lastStill = j.has("laststill") ? j.getString("laststill") : "";
            d.live = j.has("live") ? j.getBoolean("live") : false;
            if (j.has("facebookStreamId")) {
                String id = j.getString("facebookStreamId");
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
        }
    }

    /**
     * When mode is false, the view is hidden with INVISIBLE whatever tag holds. Otherwise tag is
     * applied as the visibility constant itself, for example View.VISIBLE or View.GONE.
     */
    public static void setViewVisible(int tag, View v, boolean mode) {
        if (!mode) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(tag);
        }

    }

    public final void savePosition(int position) {
        if (deviceId!=null && !deviceId.isEmpty()) {
            // The preferences file name joins deviceId, the account group suffix and
            // "-CameraDevice", so each device keeps a separate position per group.
            // getSavedPosition builds the same name and must stay in step with this. commit writes
            // synchronously.
            PelvilorApplication.appContext.getSharedPreferences(deviceId + AccountManager.instance.groupSuffix() + "-" + CameraDevice.class.getSimpleName(), PelvilorApplication.appContext.MODE_PRIVATE).edit().putInt("DevicePosition", position).commit();
        }
    }

    /**
     * Each test is a separate if rather than an else-if, and the match ignores case, so "standby"
     * gives 3. A string that matches nothing leaves statusCode unchanged. Several strings share a
     * code: LIVE and WAITING give 4, OFFLINE and VIEWER give 2, BACKLOG and NOSTREAM give 6.
     */
    public final void setStatus(String newStatus) {
        // status codes as read by describeStatus
        if (newStatus != null) {
            if (newStatus.equalsIgnoreCase("LIVE"))
                statusCode = 4;
            if (newStatus.equalsIgnoreCase("STANDBY"))
                statusCode = 3;
            if (newStatus.equalsIgnoreCase("WAITING"))
                statusCode = 4;
            if (newStatus.equalsIgnoreCase("OFFLINE"))
                statusCode = 2;
            if (newStatus.equalsIgnoreCase("BACKLOG"))
                statusCode = 6;
            if (newStatus.equalsIgnoreCase("NORECORD"))
                statusCode = 5;
            if (newStatus.equalsIgnoreCase("NOSTREAM"))
                statusCode = 6;
            if (newStatus.equalsIgnoreCase("EXCEEDED"))
                statusCode = 7;
            if (newStatus.equalsIgnoreCase("FULL"))
                statusCode = 8;
            if (newStatus.equalsIgnoreCase("VIEWER"))
                statusCode = 2;
            if (newStatus.equalsIgnoreCase("LOADING"))
                statusCode = 9;
            if (newStatus.equalsIgnoreCase("CELLULAROFF"))
                statusCode = 10;
            if (newStatus.equalsIgnoreCase("NOVIDEO"))
                statusCode = 11;
            if (newStatus.equalsIgnoreCase("NULL"))
                statusCode = 1;
        } else {
            statusCode = 1;
        }
    }

    public final void setExtras(JSONObject aExtras) {
        extras = aExtras;
    }

    public final void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public final ArrayList<ClipItem> getStreams() {
        return streams;
    }

    public final String getGroup() {
        return group;
    }

    public final String getModel2() {
        return model;
    }

    public final ArrayList<CameraRecord> getThumbs() {
        return thumbs;
    }

    public final String getName() {
        return name;
    }

    public final float getSpeed() {
        return speed;
    }

    public final String getHost() {
        return host;
    }

    /**
     * The camera's offset from UTC in hours, which event parsing stores through setSpeed.
     */
    public final float getTimezoneOffset() {
        return speed;
    }

    public final boolean hasUserSettings() {
        // A null settings object and an empty one {} both count as having no user settings.
        return settings != null && settings.length() > 0;
    }

    /**
     * True for the camera of this phone, whose device id is the phone uid.
     */
    public final boolean isLocal() {
        return deviceId != null && deviceId.equals(PelvilorUtils.getPhoneUid());
    }

    public final int getNvrMode() {
        // Read from the device's synced preferences, with 0 when setNvrMode has never stored a
        // value.
        return SettingsSync.prefsFor(this).getInt("NVRMode", 0);
    }

    public final int getSavedPosition() {
        if (deviceId==null || deviceId.isEmpty()) return -1;
        // Returns -1 when the device has no id or no position has been saved.
        int position = PelvilorApplication.appContext.getSharedPreferences(deviceId + AccountManager.instance.groupSuffix() + "-" + CameraDevice.class.getSimpleName(), PelvilorApplication.appContext.MODE_PRIVATE).getInt("DevicePosition", -1);
        return position;
    }

    public final String getNodeId() {
        // Keeps the text before the first dot: "abc.cam1" gives "abc", an id with no dot is
        // returned whole, and a null id gives "".
        String label = deviceId;
        if (label != null) {
            label = label.split("\\.")[0];
        } else {
            label = "";
        }
        return label;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final boolean hasSpeaker() {
        return hasSpeaker;
    }

    public final boolean hasMicrophone() {
        return hasMicrophone;
    }

    public final boolean isCanadianRegion() {
        // With the default empty regionCode this returns false.
        return regionCode.endsWith("-CA");
    }

    public final boolean isIpCamModel() {
        if (model!=null) {
            // The comparison is exact and case-sensitive, so "IPCAMV1" does not match.
            if (model.equals("ipcamv1") || model.equals("ipcam201701") || model.equals("ipcamONVIF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers codes 4 (LIVE or WAITING), 3 (STANDBY) and 11 (NOVIDEO). Offline, paused and error
     * codes are not active.
     */
    public final boolean isActiveStatus() {
        if (statusCode == 4) return true;
        if (statusCode == 3) return true;
        if (statusCode == 11) return true;
        return false;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final boolean belongsToCurrentUser() {
        // Compares the node id, the part of deviceId before the first dot, with the signed-in
        // account uid.
        return getNodeId().equals(AccountManager.instance.uid);
    }

    public final void setState(JSONObject state) {
        this.state = state;
    }

    public final void setConfig(JSONObject config) {
        this.config = config;
    }

    public final void setStreams(ArrayList<ClipItem> hash) {
        streams = hash;
    }

    public final void setTags(ArrayList<String> tags) {
        this.tags = tags;
        // Marks the object as changed, so that code reading dirty knows the tags differ from what
        // was loaded.
        dirty = true;
    }

    public final void clearThumbs() {
        thumbs.clear();
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
        // Every call rewrites the account-wide firstRun flag. A value of 0.005 sets it to true,
        // while -5 or 2 sets it to false.
        if (speed > 0.01 || speed < -0.01) {
            AccountManager.instance.firstRun = false;
        } else {
            AccountManager.instance.firstRun = true;
        }
    }

    public final void setNvrMode(int mode) {
        // commit writes synchronously to the same preferences and key that getNvrMode reads.
        SettingsSync.prefsFor(this).edit().putInt("NVRMode", mode).commit();
    }

    /**
     * Reloads the camera's clip list in the background when it was cleared (streams set to null);
     * a list already loaded is kept.
     */
    public final void refresh() {
        if (streams == null) {
            // loadClips runs on a plain new thread, off the calling thread. streams stays null
            // until it has filled the list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.instance.loadClips(CameraDevice.this);
                }
            }).start();
        }
    }

    /** Not a read-only share: the account's own camera, or one shared with full rights. */
    public final boolean isShared() {
        return !readOnly;
    }

    /** The stored "VideoQuality" setting of the camera (2 = 720p, 3 = 1080p). */
    public final int getVideoQuality() {
        return PelvilorUtils.getPreferenceInt(SettingsSync.prefsFor(this), "VideoQuality");
    }

    /**
     * An inner class, so it reads host and deviceId from its enclosing device when it runs. The
     * params passed to execute are ignored.
     */
    public final class MotionThumbsTask extends AsyncTask<String, Void, Void> {
        @Override
        public final Void doInBackground(String... params) {
            PelvilorUtils.sendCameraTask(host, deviceId, "motionthumbscommand");
            return null;
        }
    }
}
