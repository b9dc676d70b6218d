package com.pelvilor.utils;

/**
 * Seed values for a device's settings preferences, written with putPreferenceIfAbsent when a
 * device is set up or registered. Types follow how each key is read: list settings hold one of the
 * option values offered in ActivitySettingsNew, check-box settings hold a Boolean.
 */
public final class PreferenceKeys {

    // Stored as a string and parsed by SettingsSync.getTimestamp, which reads a missing value as "2".
    public static final String DEFAULT_TIMESTAMP = "2";

    // One of resolutionValues ("Level1".."Level3").
    public static final String DEFAULT_ENCODER_RESOLUTION = "Level2";
    // One of wifiQualityValues / cellularQualityValues ("Level2".."Level8").
    public static final String DEFAULT_BITRATE_WIFI = "Level5";
    public static final String DEFAULT_BITRATE_CELLULAR = "Level3";

    // Sensitivities are saved on a 1..10 scale by ActivitySetThreshold and index the threshold tables.
    public static final int DEFAULT_MOTION_SENSITIVITY = 5;
    public static final int DEFAULT_AUDIO_SENSITIVITY = 5;

    // Seconds, one of notificationGapValues / emailGapValues.
    public static final int DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS = 60;
    public static final int DEFAULT_MIN_TIME_BETWEEN_EMAILS = 600;

    // connectionBehaviourValues: 0 stop, 1 record on motion, 2 record continuously.
    public static final int DEFAULT_NO_NETWORK_BEHAVIOUR = 1;
    // One of focusModeValues.
    public static final String DEFAULT_CAMERA_FOCUS = "continuous-video";
    public static final boolean DEFAULT_ORIENTATION_LOCK = false;
    public static final boolean DEFAULT_DELETE_WHEN_DISK_FULL = true;

    // 0/1 flags; alert_type 1 (push only) is the pair 1/0.
    public static final int DEFAULT_NOTIFICATION_ALERTS = 1;
    public static final int DEFAULT_EMAIL_ALERTS = 0;

    public static final boolean DEFAULT_MUTE_AUDIO = false;
    // SettingsAdapter reads a missing StillsOnly as false.
    public static final boolean DEFAULT_STILLS_ONLY_MODE = false;
    public static final boolean DEFAULT_DISPLAY_STREAM_INFO = false;
    public static final boolean DEFAULT_RECORD_ON_MOTION = true;
    // Read with getPreferenceInt, so true gives an auto-adjust factor of 1.
    public static final boolean DEFAULT_AUTO_SENSITIVITY_ADJUST = true;
    public static final boolean DEFAULT_ENABLE_RECORD_ON_SOUND = false;
    public static final boolean DEFAULT_PRIORITISE_LIVE_OVER_CHUNKS = false;

    // IP camera settings: lightingValues, triggerTypeValues, bitRateValues, alarmLengthValues and
    // alarmOutputGapValues.
    public static final String DEFAULT_IP_CAM_LOCATION = "indoor";
    public static final String DEFAULT_IP_CAM_TRIGGER_TYPE = "pelvilor";
    public static final String DEFAULT_VIDEO_QUALITY = "standard";
    public static final int DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH = 5;
    public static final int DEFAULT_IP_CAM_ALARM_OUTPUT_GAP = 60;
    public static final boolean DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS = false;
    public static final boolean DEFAULT_SUPERZOOM_ENABLED = false;
    // Written only for cameras that report audio, so sound starts on.
    public static final boolean DEFAULT_IP_CAM_AUDIO_ENABLED = true;

    private PreferenceKeys() {
    }
}
