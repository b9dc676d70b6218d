/*
 * Shows a per-device settings list whose rows depend on the menuScreen intent extra, so one
 * activity serves the main screen and each of its sub-screens. onCreate wires a SettingsSync and
 * its preferences to a SettingsAdapter over an empty list; each onResume snapshots the preferences
 * into cachedPrefs and calls rebuildItemsForScreen to refill the list. Most rows are the inner
 * SettingItem, which reads its value from the selected device's settings or config JSON or from
 * the snapshot, and writes through setPreference. setPreference commits to preferences, updates
 * the device JSON for alert and device-state keys, and starts a thread with the changed JSON.
 * Changed keys wait in pendingSettingKeys until flushPendingChanges sends them in one call.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaskingSurface;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import account.Account;
import app.backend.LocalBackend;
import app.clip.SettingsAdapter;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.SettingsSync;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.DetectionZonesClickListener;
import app.ui.handlers.MultiActionClickListener;
import app.ui.handlers.OpenThresholdListener;
import app.scheduling.FilterCategory;
import app.ui.handlers.SchedulingClickListener;
import app.ui.handlers.SensitivityClickListener;
import app.pelvilor.util.PelvilorUtils;
import settings.items.AnalyticsSetting;
import settings.items.LiveQualitySetting;
import settings.items.MultiOptionSetting;
import settings.items.NvrModeSetting;
import settings.items.RecordingModeSetting;
import settings.items.SettingItem;

/**
 * Device settings screen. Builds the settings list dynamically per menu screen
 * so the same Activity handles many sections.
 */
public class ActivitySettingsNew extends ActivityPelvilorActivity implements SettingsSync.SettingsCallback, SharedPreferences.OnSharedPreferenceChangeListener, SettingsAdapter.ChangeListener{

    /**
     * Evaluated once, when the class is first initialised, so every translated label in these
     * static arrays uses the app language of that moment and does not follow a later change. Each
     * labels array pairs by index with the values array after it, and getDisplayValue relies on
     * both having the same length and order.
     */
    public static final String[] storageOptionLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.SD), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2MP)};
    /**
     * Integer values; getDisplayValue casts each element to the type of the stored value, so a
     * stored Integer 1 selects the second label.
     */
    public static final Object[] storageOptionValues = new Integer[]{0, 1};

    /**
     * Backend choices come from the configured account instead of fixed arrays, and are read only
     * once, at class initialisation.
     */
    public static final String[] backendLabels =  AppConfig.getAccount().getBackendLabels();
    public static final Object[] backendValues =  AppConfig.getAccount().getBackendValues();
    /**
     * Casts the configured account to Account; if it is not one, class initialisation fails with a
     * ClassCastException and the activity cannot load.
     */
    public static final String[] backendExtraLabels =  ((Account) AppConfig.getAccount()).getExtraLabels();
    public static final Object[] backendExtraValues =  ((Account) AppConfig.getAccount()).getExtraValues();

    public static final String[] notificationGapLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._0_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_minute), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._15_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_hour), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_hours)};
    /**
     * Seconds, matching the labels: 300 sits at index 2 and 3600 at index 5, so a stored 300 shows
     * the five-minutes label.
     */
    public static final Object[] notificationGapValues = new Integer[]{1, 60, 300, 900, 1800, 3600, 7200};
    public static final String[] emailGapLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_hour), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._12_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._24_hours)};
    /**
     * Written as products so the hour counts stay readable: 3600 * 3 is 10800 seconds, paired with
     * the three-hours label.
     */
    public static final Object[] emailGapValues = new Integer[]{600, 1800, 3600, 3600 * 3, 3600 * 12, 3600 * 24};

    //Resolutions
    public static final String[] resolutionLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._320_240), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._480_360), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._640_480)};
    /**
     * Strings, so the resolution preference must hold the same String for getDisplayValue to find
     * its label; a stored "Level2" shows the second label.
     */
    public static final Object[] resolutionValues = new String[]{"Level1", "Level2", "Level3"};

    //bitrates
    public static final String[] wifiQualityLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.very_low_100k),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.low_200k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.fair_300k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.good_400k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.high_500k),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.very_high_600k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.excellent_700k)};
    /**
     * Starts at Level2, so indexes are one behind the level number: a stored "Level5" is index 3
     * and shows the good_400k label.
     */
    public static final Object[] wifiQualityValues = new String[]{"Level2", "Level3", "Level4", "Level5", "Level6", "Level7", "Level8"};

    public static final String[] bitRateLabels =  new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.standard_400kbps), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.good_600kbps)};
    public static final Object[] bitRateValues = new String[]{"standard", "good"};

    //Datalimits
    public static final String[] dataLimitLabels =  new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._20_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.unlimited)};
    /**
     * Strings, so WiFiUsageLimit must hold the same text to be matched; a stored "5000" shows the
     * second label.
     */
    public static final Object[] dataLimitValues =  new String[]{"2000", "5000", "10000", "20000", "999999999"};

    //Rollover dates
    public static final String[] rolloverDateLabels =  new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1st), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2nd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3rd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._4th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._6th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._7th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._8th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._9th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._11th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._12th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._13th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._14th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._15th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._16th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._17th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._18th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._19th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._20th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._21st), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._22nd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._23rd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._24th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._25th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._26th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._27th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._28th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._29th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._31st)};
    /**
     * Index i holds day i + 1, so a stored 15 is index 14 and shows the fifteenth label.
     */
    public static final Object[] rolloverDateValues =  new Integer[]{ 1, 2, 3, 4, 5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29, 30, 31};

    //cellular qualities
    public static final String[] cellularQualityLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.very_low_100k),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.low_200k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.fair_300k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.good_400k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.high_500k),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.very_high_600k), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.excellent_700k)};
    public static final Object[] cellularQualityValues = new String[]{"Level2", "Level3", "Level4", "Level5", "Level6", "Level7", "Level8"};

    //Cellular limits
    public static final String[] cellularLimitLabels =  new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._100_mb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._250_mb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._500_mb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._750_mb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_gb), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.unlimited)};
    public static final Object[] cellularLimitValues =  new String[]{"100", "250", "500", "750", "1024", "2048", "999999999"};

    //cellular rollover dates
    public static final String[] cellularRolloverLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1st), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2nd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3rd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._4th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._6th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._7th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._8th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._9th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._11th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._12th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._13th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._14th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._15th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._16th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._17th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._18th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._19th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._20th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._21st), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._22nd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._23rd), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._24th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._25th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._26th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._27th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._28th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._29th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30th), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._31st)};
    public static final Object[] cellularRolloverValues =  new Integer[]{1, 2, 3, 4, 5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29, 30, 31};

    //Stills Interval
    public static final String[] stillsIntervalLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._20_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_minute), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._20_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._40_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_hour), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._4_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._6_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._12_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._18_hours), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._24_hours)};
    /**
     * Seconds in ascending order, paired with stillsIntervalLabels; 600 is index 9, the
     * ten-minutes label.
     */
    public static final Object[] stillsIntervalValues = new Integer[]{3, 5, 10, 20, 30, 60, 120, 180, 300, 600, 1200, 1800, 2400, 3600, 7200, 10800, 14400, 18000, 21600, 43200, 64800, 86400};

    // Dimmer delays
    public static final String[] dimmerDelayLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._10_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_minute),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.never)};
    /**
     * Minutes in descending order with 0 last, paired with the never label; keep it matched with
     * dimmerDelayLabels, not sorted.
     */
    public static final Object[] dimmerDelayValues = new Integer[]{10, 5, 2, 1, 0};

    // Camera facing
    public static final String[] cameraFacingLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.front_camera), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.back_camera)};
    /**
     * Boolean choices: getDisplayValue shows the first label for true and the second for false, so
     * true must stay first here and in recordModeValues.
     */
    public static final Object[] cameraFacingValues = new Boolean[]{true, false};

    // Recording mode
    public static final String[] recordModeLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.record_on_motion), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.continuous_recording)};
    public static final Object[] recordModeValues = new Boolean[]{true, false};

    // No network behaviour
    public static final String[] connectionBehaviourLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.stop_recording), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.record_on_motion), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.record_continuously)};
    /**
     * 0, 1 and 2 line up with the stop, motion and continuous labels used for NoNetworkBehaviour.
     */
    public static final Object[] connectionBehaviourValues = new Integer[]{0, 1, 2};

    // Focus mode
    public static final String[] focusModeLabels = new String[]{"Infinity", "Auto"};
    /**
     * Labels here are literal, not translated; the values match the Android camera focus-mode
     * names stored under CameraFocusMode.
     */
    public static final Object[] focusModeValues = new String[]{"infinity", "continuous-video"};

    // Indoor / outdoor
    public static final Object[] lightingValues = {"indoor", "outdoor"};

    //Trigger type
    public static final String[] triggerTypeLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.software_motion_detection), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.hikvision_basic_event_detection), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.hikvision_and_software_detection)};
    /**
     * setPreference turns these strings into the integers 0, 1 and 2, in this order, before
     * writing trigger_type to the device config.
     */
    public static final Object[] triggerTypeValues = new String[]{"pelvilor", "hikvision", "pelvilor_and_hikvision"};

    //Alarm
    public static final String[] alarmLengthLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._3_seconds),PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_seconds), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_minute), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._4_minutes)};
    public static final Object[] alarmLengthValues = new Integer[]{3,5, 30, 60, 240};

    public static final String[] alarmOutputGapLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._0_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_minute), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._5_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._15_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._30_minutes), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._1_hour), PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string._2_hours)};
    public static final Object[] alarmOutputGapValues = new Integer[]{0, 60, 300, 900, 1800, 3600, 7200};

    public static final String[] alertTypeLabels = new String[]{PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.push_only) , PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.email_only) , PelvilorUtils.getTranslatedString(PelvilorApplication.getAppContext(), R.string.push_and_email)};
    /**
     * setPreference splits these into the notificationAlerts and emailAlerts flags: 1 sets only
     * notifications, 2 only email, 3 both.
     */
    public static final Object[] alertTypeValues = new Integer[]{1, 2, 3};

    /**
     * Created once in onCreate; onResume checks it for null before building rows.
     */
    public SettingsAdapter optionsAdapter;
    /**
     * Shared with the adapter: rebuildItemsForScreen clears and refills this same object, so the
     * adapter never needs a new list.
     */
    public ArrayList<settings.items.SettingItem> listItems;
    /**
     * Supplies the preferences and dialog used here and performs the bulk send in
     * flushPendingChanges.
     */
    public SettingsSync settingsManager;
    public SharedPreferences prefs;
    /**
     * One editor reused by every write; puts build up until a commit, which setPreference makes
     * once per call after all its puts.
     */
    public SharedPreferences.Editor prefsEditor;
    /** Settings keys queued during an edit session, sent to the server in bulk. */
    public ArrayList<String> pendingSettingKeys;
    /**
     * The header's centre text, retitled by each case of rebuildItemsForScreen.
     */
    public EditText headerTitle;

    /** Shared state for the options sub-screen (menuScreen 6). */
    public static Object[] pendingArgs;
    /**
     * Row titles for the options screen when currentSetting is null; it must then be non-null or
     * the loop throws.
     */
    public static String[] pendingTitles;
    /** Read by the setting threads only to touch the class; carries no value. */
    public static String[] logTags;
    /**
     * Static, so it outlives a single activity instance; when set, the options screen builds its
     * rows from it, and onDestroy clears it.
     */
    public static settings.items.SettingItem currentSetting;
    /**
     * headerText titles the options screen after being cut to 20 characters.
     */
    public static String placeholderText, fallbackText, headerText;

    /**
     * Snapshot of prefs.getAll(), refreshed on resume and on every preference change; rows read
     * booleans and fallback values from it. It stays null until the first onResume.
     */
    public HashMap<String, Object> cachedPrefs;

    /**
     * A fetch result, whether it succeeded or not, only redraws the existing rows; the list itself
     * is rebuilt only in onResume.
     */
    @Override
    public void onFetchResult(boolean success) {
        onAppActive();
    }

    @Override
    public void onAppActive() {
        // Posted to the UI thread so the adapter refresh works whichever thread the callback runs
        // on; rows reread their values as they are drawn.
        runOnUiThread(new Runnable() {
            public void run() {
                optionsAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDismissed() {
        onAppActive();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("settings_back_b");
    }

    /**
     * Sets up views and sync objects but leaves listItems empty; the rows are built in onResume,
     * which always follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_main);
        AnalyticsLogger.logPageView("settings_v");

        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        // 0 is View.VISIBLE: the header shows its title.
        header.setCenterTextVisibility(View.VISIBLE);

        headerTitle = header.centerText;

        ListView listView = ((ListView)findViewById(R.id.optionsList));
        // BaseActivity.selectedDevice must be set before this screen starts; the preferences and
        // dialog used throughout come from this SettingsSync.
        settingsManager = new SettingsSync(BaseActivity.selectedDevice, this, this);
        // Every read and write here uses the SettingsSync preferences, not the activity's own, and
        // the editor is taken once for reuse.
        prefs = this.settingsManager.prefs;
        prefsEditor = prefs.edit();

        // Preferences are initialised only for a device that is recording.
        if(BaseActivity.selectedDevice.recording)
            PelvilorUtils.initPreferences(settingsManager);

        listItems = new ArrayList<>();
        optionsAdapter = new SettingsAdapter(this, listItems);
        listView.setAdapter(optionsAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static stops a later options screen from building rows for a setting left
        // over from this instance.
        currentSetting = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception while dismissing is ignored so that pausing always reaches the unregister
        // below.
        try {
            if (settingsManager.dialog != null && settingsManager.dialog.isVisible()) {
                settingsManager.dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Paired with the register in onResume, so cachedPrefs is not refreshed while paused;
        // onResume takes a new snapshot instead.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Guards against onCreate not having finished; without an adapter no rows are built.
        if(optionsAdapter != null) {
            if(prefs != null){
                // The snapshot is taken before the rebuild because rows read cachedPrefs when they
                // are drawn and when isEnabled decides a toggle.
                cachedPrefs = (HashMap<String, Object>) prefs.getAll();
            }
            // Rebuilding on every resume picks up keys added or removed while another screen was
            // open.
            rebuildItemsForScreen();
            if(listItems != null) {
                // Needs the menuScreen extra; if getExtras() returned null this would throw. On
                // the main screen the first row is the device-name row, retitled with the device
                // key.
                if (getIntent().getExtras().getInt("menuScreen") == 0) {
                    if (listItems.get(0) != null)
                        listItems.get(0).setTitle(BaseActivity.selectedDevice.deviceKey);
                }
            }
            optionsAdapter.notifyDataSetChanged();
            // The adapter reports row changes back to this activity through
            // SettingsAdapter.ChangeListener.
            optionsAdapter.listener = this;
        }

        prefs.registerOnSharedPreferenceChangeListener(this);

        // Both flags are set outside this class; after a mask change a demo account gets the demo
        // message and a full account gets the zone-updated dialog.
        if (ActivitySetDetectionZones.maskChanged && PelvilorMaskingSurface.touching) {
            if(!((Account) AppConfig.getAccount()).isFullAccount()){
                PelvilorUtils.showDemoAccountMessage(this);
            }else {
                AnalyticsLogger.logPopupView("settings_det_zone_update_p");
                showErrorDialog(4, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.zone_updated), PelvilorUtils.getTranslatedString(this, R.string.new_detection_zone_active));
            }
            // Both flags are reset so the notice shows once per mask change.
            ActivitySetDetectionZones.maskChanged = false;
            PelvilorMaskingSurface.touching = false;
        }

        // Starts an events session through settingsManager on every resume.
        startSession("events", settingsManager);

    }

    /**
     * Takes a fresh snapshot on any change, whatever the key, but does not redraw the list.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if(prefs != null){
            cachedPrefs = (HashMap<String, Object>) prefs.getAll();
        }
    }

    /**
     * Sends any pending setting changes to the server.
     */
    public void flushPendingChanges() {
        // Works with nothing queued: the list is created, so LastSetBy alone is sent.
        if(pendingSettingKeys == null)
            pendingSettingKeys = new ArrayList<>();

        // save last set by value
        prefsEditor.putString("LastSetBy", settingsManager.getDeviceName()).commit();
        // LastSetBy goes after the queued keys; after toggling AudioEnabled then StillsOnly the
        // call sends AudioEnabled, StillsOnly, LastSetBy. Keys are not de-duplicated, so a key
        // changed twice is sent twice.
        pendingSettingKeys.add("LastSetBy");
        // Copied into an array in queue order because sendSettings takes an array.
        String[] keysToSend = new String[pendingSettingKeys.size()];
        for(int i=0; i < pendingSettingKeys.size(); i++) {
            {
                keysToSend[i] = pendingSettingKeys.get(i);
            }
        }
        settingsManager.sendSettings(keysToSend);
        // Reset to null, which setPreference treats as empty, so the next edit starts a new batch.
        pendingSettingKeys = null;
    }


    /**
     * Rows appear in the order they are added, and many are added only if their key already exists
     * in prefs. A menuScreen value with no case leaves the list empty and the header title
     * unchanged.
     */
    public void rebuildItemsForScreen(){
        // Cleared in place because the adapter holds this same list.
        listItems.clear();

        switch (getIntent().getExtras().getInt("menuScreen")){

            case 0:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.settings));
                final String name = BaseActivity.selectedDevice.deviceKey;
                // Must stay the first row: onResume retitles index 0 on this screen.
                listItems.add(new SettingItem(name, 0, "DeviceName", null, null, 0));

                // The camera and detection rows need the device's hasSpeaker field set or the
                // device to belong to the current user.
                if(BaseActivity.selectedDevice.hasSpeaker || BaseActivity.getSelectedDevice().belongsToCurrentUser()) {
                    if (!BaseActivity.selectedDevice.recording) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.camera_on), 1, "sessionInProgress", null, null, 0));
                    }
                    // The test reduces to IP cam model or Canadian region: a Canadian device
                    // passes on the right, any other IP cam on the left. Other devices get a plain
                    // recording-mode row only if RecordOnMotionEnabled is in prefs.
                    if ((BaseActivity.getSelectedDevice().isIpCamModel() && !BaseActivity.getSelectedDevice().isCanadianRegion()) || BaseActivity.getSelectedDevice().isCanadianRegion()) {
                        listItems.add(new RecordingModeSetting(this));
                    } else if (prefs.contains("RecordOnMotionEnabled")) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.recording_mode), 3, "RecordOnMotionEnabled", recordModeLabels, recordModeValues, 6));
                    }

                    // Legacy means an IP cam model whose regionCode starts with DS-7 and is not
                    // Canadian; such devices get neither the NVR mode nor the live-quality row.
                    boolean isLegacy = false;
                    if (BaseActivity.getSelectedDevice().isIpCamModel()) {
                        CameraDevice selectedDevice = BaseActivity.getSelectedDevice();
                        if (selectedDevice.regionCode != null && selectedDevice.regionCode.startsWith("DS-7") && !selectedDevice.isCanadianRegion()) {
                            isLegacy = true;
                        }
                    }

                    // With a non-empty device name the NvrModeSetting row is used; otherwise a
                    // plain row keyed NVRMode offers the storage choices, and getCurrentValue
                    // reads it from getNvrMode.
                    if (BaseActivity.getSelectedDevice().isIpCamModel() && !isLegacy) {
                        if (BaseActivity.getSelectedDevice().getName() != null && !BaseActivity.getSelectedDevice().getName().isEmpty()) {
                            listItems.add(new NvrModeSetting(this));
                        } else {
                            listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.video_quality), 3, "NVRMode", storageOptionLabels, storageOptionValues, 6, PelvilorUtils.getTranslatedString(this, R.string.video_quality_info_standalone)));
                        }
                    }


                    boolean legacy = false;
                    if (BaseActivity.getSelectedDevice().isIpCamModel()) {
                        CameraDevice selectedDevice = BaseActivity.getSelectedDevice();
                        if (selectedDevice.regionCode != null && selectedDevice.regionCode.startsWith("DS-7") && !selectedDevice.isCanadianRegion()) {
                            legacy = true;
                        }
                    }

                    // The live-quality row needs a non-legacy IP cam and a non-empty device name.
                    if (BaseActivity.getSelectedDevice().isIpCamModel() && !legacy) {
                        if (BaseActivity.getSelectedDevice().getName() != null && !BaseActivity.getSelectedDevice().getName().isEmpty()) {
                            listItems.add(new LiveQualitySetting(this));
                        }
                    }

//                    Stills
                    if (BaseActivity.getSelectedDevice().isIpCamModel() || BaseActivity.getSelectedDevice().isCanadianRegion()) {
                        // Rows whose last argument is 8 or 7 carry no key; that argument is read
                        // back by getMenuScreen and matches the stills and analytics cases below.
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.stills), 3, null, null, null, 8));
                    }
//                    Analytics
                    if (BaseActivity.getSelectedDevice().isIpCamModel() || BaseActivity.getSelectedDevice().isCanadianRegion()) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.britetor_analytics), 3, null, null, null, 7));
                    }
                    // Bit rate shows only for IP cams in NVR mode 0 that already have a
                    // VideoQuality key.
                    if (BaseActivity.getSelectedDevice().isIpCamModel() && prefs.contains("VideoQuality") && BaseActivity.getSelectedDevice().getNvrMode() == 0)
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.bit_rate), 3, "VideoQuality", bitRateLabels, bitRateValues, 6, PelvilorUtils.getTranslatedString(this, R.string.for_higher_quality_contact_installer)));

                    // From here each row is added only if its key is already in prefs.
                    if (prefs.contains("AudioEnabled"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.sound_on), 1, "AudioEnabled", null, null, 0));


                    if (prefs.contains("FrontFacingCamera"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.switch_camera), 3, "FrontFacingCamera", cameraFacingLabels, cameraFacingValues, 6));

                    if (prefs.contains("MuteAudio"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.mute_audio), 1, "MuteAudio", null, null, 0, PelvilorUtils.getPreferenceString("iOSVersion", prefs, "")));

                    if (prefs.contains("StillsOnly"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.stills_mode), 1, "StillsOnly", null, null, 0));

                    if (prefs.contains("StillImageInterval"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.stills_interval), 3, "StillImageInterval", stillsIntervalLabels, stillsIntervalValues, 6));

                    if (prefs.contains("TorchStatus"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.torch), 1, "TorchStatus", null, null, 0));

                    if (prefs.contains("OrientationLock"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.lock_orientation_while_recording), 1, "OrientationLock", null, null, 0));

                    if (prefs.contains("CameraFocusMode")) {
                        listItems.add(new SettingItem("Focus mode", 3, "CameraFocusMode", focusModeLabels, focusModeValues, 6));
                    }
                    // The schedule row is opened through its click listener, with no preference
                    // key.
                    listItems.add(new SettingItem(getString(R.string.camera_schedule_upper), null, new SchedulingClickListener(this, 0, FilterCategory.CATEGORY_FILTER_CAMERA)));
                    // These two toggles appear only when the account supports camera controls.
                    if (((Account) AppConfig.getAccount()).supportsCameraControls()) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.ptz_controls), 1, "PTZEnabled", null, null, 0));
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.two_way_audio), 1, "TalkbackEnabled", null, null, 0));
                    }
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.motion_detection_capitalised), 0, null, null, null, 0));
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.sensitivity_threshold), null, new SensitivityClickListener(this)));
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.detection_zones), null, new DetectionZonesClickListener(this)));
                    // Alarm rows need an IP cam whose regionCode starts with DS- or iDS- and whose
                    // model, lowercased, does not contain onvif; because of the lowercasing a
                    // model written ONVIF is excluded as well.
                    if (((BaseActivity.getSelectedDevice().isIpCamModel()) && BaseActivity.getSelectedDevice().regionCode != null && (BaseActivity.getSelectedDevice().regionCode.startsWith("DS-") || BaseActivity.getSelectedDevice().regionCode.startsWith("iDS-")))
                            && !(BaseActivity.getSelectedDevice().model != null && BaseActivity.getSelectedDevice().model.toLowerCase().contains("onvif"))) {
                        listItems.add(new SettingItem(getString(R.string.camera_alarm_output), 1, "alarm_state", null, null, 0));
                        listItems.add(new SettingItem(getString(R.string.alarm_schedule_upper), null, new SchedulingClickListener(this, 3, FilterCategory.CATEGORY_FILTER_ALARM)));
                        if (prefs.contains("minTimeBetweenAlarmOutputTrigger"))
                            listItems.add(new SettingItem(getString(R.string.min_gap_between_alarm_output), 3, "minTimeBetweenAlarmOutputTrigger", alarmOutputGapLabels, alarmOutputGapValues, 6));
                        if (prefs.contains("AlarmOutputLength"))
                            listItems.add(new SettingItem(getString(R.string.alarm_length), 3, "AlarmOutputLength", alarmLengthLabels, alarmLengthValues, 6));
                    }

                    // The sound-detection heading and its rows appear together, only when
                    // enableSoundDetection exists.
                    if (prefs.contains("enableSoundDetection")) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.sound_detection_capitalised), 0, null, null, null, 0));
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.enable_sound_detection), 1, "enableSoundDetection", null, null, 0));
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.sound_sensitivity_threshold), null, new OpenThresholdListener(this)));
                    }

                }

                // The alerts heading text depends on camera-controls support; the rows under it
                // come from addAlertItems.
                if(BaseActivity.getSelectedDevice().hasMicrophone()|| BaseActivity.getSelectedDevice().hasSpeaker()||BaseActivity.getSelectedDevice().belongsToCurrentUser()){
                    if(((Account) AppConfig.getAccount()).supportsCameraControls()) {
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.alerts_motion_detected), 0, null, null, null, 0));
                    }else{
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.alerts_motion), 0, null, null, null, 0));
                    }

                    addAlertItems();
                }
                // The remaining sections are only shown for these devices
                if(!BaseActivity.getSelectedDevice().hasSpeaker() && !BaseActivity.getSelectedDevice().belongsToCurrentUser()) {
                    // Leaves the switch early: rows added so far stay, and the offline, quality,
                    // general and advanced sections are skipped for a device with no speaker that
                    // belongs to another user.
                    break;
                }
                // The camera-status heading shows only for the owner and only if at least one of
                // its two keys exists.
                if (BaseActivity.getSelectedDevice().belongsToCurrentUser() && (prefs.contains("notificationWhenOffline") || prefs.contains("emailWhenOffline"))){
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.alerts_camera_status), 0, null, null, null, 0));
                    if (prefs.contains("notificationWhenOffline"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.send_push_notifications), 1, "notificationWhenOffline", null, null, 0));
                    if (prefs.contains("emailWhenOffline"))
                        listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.send_alert_emails), 1, "emailWhenOffline", null, null, 0));

                }

                // The heading depends on VideoQualityWiFi alone, so the resolution row below can
                // appear without it.
                if(prefs.contains("VideoQualityWiFi")) {
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.video_quality_capitalised), 0, null, null, null, 0));
                }
                if(prefs.contains("AndroidEncoderResolution"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.video_resolution), 3, "AndroidEncoderResolution", resolutionLabels, resolutionValues, 6, getString(R.string.activity_settings_wifi_video_quality_text)));
                if(prefs.contains("VideoQualityWiFi"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.wifi_video_quality), 3, "VideoQualityWiFi", wifiQualityLabels, wifiQualityValues,6, getString(R.string.activity_settings_wifi_video_quality_text)));

                if(prefs.contains("WiFiUsageLimit"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.set_data_limit), 3, "WiFiUsageLimit", dataLimitLabels, dataLimitValues, 6, getString(R.string.activity_settings_set_data_limit_text)));
                if(prefs.contains("RolloverDateWiFi"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.month_rollover_date), 3, "RolloverDateWiFi", rolloverDateLabels, rolloverDateValues, 6, getString(R.string.activity_settings_month_rollover_date_text)));
                if(prefs.contains("AllowMobileData"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.allow_cellular_data), 1, "AllowMobileData", null, null, 0));

                if(prefs.contains("VideoQualityCellular"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.cellular_video_quality), 3, "VideoQualityCellular", cellularQualityLabels, cellularQualityValues, 6, getString(R.string.activity_settings_cellular_video_quality_text)));

                if(prefs.contains("3GUsageLimit"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.cellular_data_limit), 3, "3GUsageLimit", cellularLimitLabels, cellularLimitValues, 6));
                if(prefs.contains("RolloverDate"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.cellular_rollover_date), 3, "RolloverDate", cellularRolloverLabels, cellularRolloverValues, 6));


                // The general and advanced headings always show, even if none of their optional
                // rows do.
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.general_capitalised), 0, null, null, null, 0));

                if(prefs.contains("DeviceDetails"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.device_details), 2, "DeviceDetails", null, null, 0));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.account), 3, null, null, null, 1));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.about), 3, null, null, null, 3));

                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.advanced_capitalised), 0, null, null, null, 0));

                if(prefs.contains("NoNetworkBehaviour"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.lost_connection_preferences), 3, "NoNetworkBehaviour", connectionBehaviourLabels, connectionBehaviourValues, 6, getString(R.string.activity_settings_no_connection_behaviour)));

                // Low-latency viewing needs the device to be recording as well as the key.
                if (BaseActivity.getSelectedDevice().isRecording() && prefs.contains("LowLatencyViewing"))
                    listItems.add(new SettingItem("Low Latency Viewing", 1, "LowLatencyViewing", null, null, 0));

                if(prefs.contains("ScreenDimmer"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.screen_dimmer), 3, null, null, null, 4));

                // Always added; its last argument, 5, matches the developer case below.
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.developer), 3, null, null, null, 5));

                break;

            // Each sub-screen starts with a blank-titled row added before its entries.
            case 1:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.account));
                listItems.add(new SettingItem("", 0, null, null, null, 0));

                if(prefs.contains("accountShownInSettings"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.account), 2, "accountShownInSettings", null, null, 0));

                if(prefs.contains("DeviceName"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.device_name), 2, "DeviceName", null, null, 0));

                if(prefs.contains("DeviceNumber"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.device_number), 2, "DeviceNumber", null, null, 0));
                break;

            case 2:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.usage));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.monthly_totals), 0, null, null, null, 0));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.cellular_data_usage), 2, null, null, null, 0));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.wifi_data_usage), 2, null, null, null, 0));
                break;

            case 3:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.about));
                listItems.add(new SettingItem("", 0, null, null, null, 0));

                // IP cams get VersionSetting and BuildSetting rows; other devices show the Version
                // preference only when that key exists.
                if(BaseActivity.selectedDevice.isIpCamModel()) {
                    VersionSetting versionSetting = new VersionSetting(this, PelvilorUtils.getTranslatedString(this, R.string.version));
                    listItems.add(versionSetting);

                    BuildSetting cloudIdSetting = new BuildSetting(this, PelvilorUtils.getTranslatedString(this, R.string.cloud_id));
                    listItems.add(cloudIdSetting);
                }else if(prefs.contains("Version"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.version), 2, "Version", null, null, 0));

                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.copyrights), 4, null, null, null, 0, getResources().getString(R.string.copyrights)));
                break;

            case 4:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.screen_dimmer));
                listItems.add(new SettingItem("", 0, null, null, null, 0));

                if(prefs.contains("ScreenDimmer"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.time_delay), 3, "ScreenDimmer", dimmerDelayLabels, dimmerDelayValues, 6, getString(R.string.activity_settings_time_delay_text)));

                // The explanatory row is added only together with the UnDimOnMovement toggle.
                if(prefs.contains("UnDimOnMovement")){
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.bright_on_movement), 1, "UnDimOnMovement", null, null, 0));
                    listItems.add(new SettingItem(null, 4, null, null, null, 0, getString(R.string.activity_settings_screen_dimmer_text)));
                }
                break;

            case 5:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.developer));
                listItems.add(new SettingItem("", 0, null, null, null, 0));

                if(prefs.contains("PrioritiseLiveOverChunks"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.prioritise_live_stream), 1, "PrioritiseLiveOverChunks", null, null, 0));

                if(prefs.contains("DeleteWhenDiskFull"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.delete_old_data_when_disk_full), 1, "DeleteWhenDiskFull", null, null, 0));

                if(prefs.contains("AutoSensitivityAdjust"))
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.auto_sensitivity_adjust), 1, "AutoSensitivityAdjust", null, null, 0));

                // Added even when missing from prefs; isEnabled then finds no Boolean in
                // cachedPrefs and reports them off.
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.motion_boost), 1, "MotionBoost", null, null, 0));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.reduced_motion_cutoff), 1, "ReducedMotionCutoff", null, null, 0));
                // Same DS-/iDS- and non-onvif test as the alarm section on the main screen.
                if (((BaseActivity.getSelectedDevice().isIpCamModel()) && BaseActivity.getSelectedDevice().regionCode != null && (BaseActivity.getSelectedDevice().regionCode.startsWith("DS-") || BaseActivity.getSelectedDevice().regionCode.startsWith("iDS-")))
                        && !(BaseActivity.getSelectedDevice().model != null && BaseActivity.getSelectedDevice().model.toLowerCase().contains("onvif"))) {
                    listItems.add(new SettingItem(getString(R.string.trigger_type), 3, "trigger_type", triggerTypeLabels, triggerTypeValues, 6, getString(R.string.select_which_trigger_events)));
                    listItems.add(new SettingItem(getString(R.string.trigger_schedule_upper),
                            null, new SchedulingClickListener(this)));
                }
                break;

            // Options screen: built from currentSetting when it is set, otherwise one row per
            // entry in pendingTitles.
            case 6:
                if(currentSetting == null) {
                    for (int i = 0; i < pendingTitles.length; i++) {
                        listItems.add(new SettingItem(pendingTitles[i], 5, null, null, null, -1));
                    }
                }else{
                    // currentSetting must be a MultiOptionSetting here or the cast throws.
                    listItems.addAll(((MultiOptionSetting)currentSetting).buildOptions(this));
                }
                listItems.add(new SettingItem(null, 4, null, null, null, 0));
                // headerText is cut to 20 characters through AccountManager.instance, which must
                // exist by this point.
                headerTitle.setText(AccountManager.instance.truncateText(20, headerText));
                break;
            case 7:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.britetor_analytics));
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                listItems.add(new AnalyticsSetting(this));
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                listItems.add(new SettingItem("", 4, null, null, null, 0, PelvilorUtils.getTranslatedString(this, R.string.britetor_new_feature)));
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                // The optimise row and its note appear only when the device's NVR mode is 1.
                if (BaseActivity.selectedDevice.getNvrMode() == 1) {
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.britetor_optimise_analytics), 1, "SuperzoomEnabled", null, null, 0));
                    listItems.add(new SettingItem("", 0, null, null, null, 0));
                    listItems.add(new SettingItem("", 4, null, null, null, 0, PelvilorUtils.getTranslatedString(this, R.string.britetor_optimise_mainstream)));
                }
                break;
            case 8:
                headerTitle.setText(PelvilorUtils.getTranslatedString(this, R.string.stills));
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.stills_enabled), 1, "stills_enabled", null, null, 0));
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                SettingItem item = new SettingItem("", 4, null, null, null, 0, PelvilorUtils.getTranslatedString(this, R.string.stills_info));
                listItems.add(item);
                listItems.add(new SettingItem("", 0, null, null, null, 0));
                // The stills and analytics screens toggle the same SuperzoomEnabled key, so a
                // change on one shows on the other.
                if (BaseActivity.selectedDevice.getNvrMode() == 1) {
                    listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.stills_optimise), 1, "SuperzoomEnabled", null, null, 0));
                    listItems.add(new SettingItem("", 0, null, null, null, 0));
                    listItems.add(new SettingItem("", 4, null, null, null, 0, PelvilorUtils.getTranslatedString(this, R.string.stills_optimise_mainstream)));
                }
                break;
        }
    }


    /**
     * Appends the alert rows; the main screen calls it right after the alerts heading so the rows
     * sit under it.
     */
    public void addAlertItems(){
        listItems.add(new SettingItem(getString(R.string.alert_state), 1, "alert_state", null, null, 0));
        listItems.add(new SettingItem(getString(R.string.alert_type), 3, "alert_type", alertTypeLabels, alertTypeValues, 6));

        // Trigger and rules rows need an account that is not a LocalBackend and a device whose
        // hasSpeaker field is set.
        if(!(((Account) AppConfig.getAccount()) instanceof LocalBackend)) {
            if (BaseActivity.selectedDevice.hasSpeaker) {
                // Keyed analytics_alerts, so getDisplayValue shows the analytics or motion label
                // from the device config.
                listItems.add(new SettingItem(getString(R.string.alert_trigger), "analytics_alerts", new MultiActionClickListener(1, this)));
                listItems.add(new SettingItem(getString(R.string.alert_rules), null, new ClickDispatcher(1, this)));
            }
        }
        // The alert schedule row is also left out for a LocalBackend account.
        if(!(((Account) AppConfig.getAccount()) instanceof LocalBackend)) {
            listItems.add(new SettingItem(getString(R.string.alert_schedule_upper), null, new AlertScheduleClickListener(this)));
        }
        // Both gap keys are alert-setting keys, so setPreference also copies their integers into
        // the device settings JSON.
        if (prefs.contains("minTimeBetweenNotifications"))
            listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.min_gap_between_notifications), 3, "minTimeBetweenNotifications", notificationGapLabels, notificationGapValues, 6));
        if (prefs.contains("minTimeBetweenEmails"))
            listItems.add(new SettingItem(PelvilorUtils.getTranslatedString(this, R.string.min_gap_between_emails), 3, "minTimeBetweenEmails", emailGapLabels, emailGapValues, 6));

    }

    /**
     * One list row. The SettingEntry getters are wired oddly: getSummary returns the preference
     * key, as getKey does, getIconRes returns flags and getSelectedIndex returns the
     * row type.
     */
    public class SettingItem implements settings.items.SettingItem {
        /**
         * Lets code holding a row reach the activity that owns it.
         */
        public final ActivitySettingsNew activity = ActivitySettingsNew.this;
        /**
         * Read back by both getIconRes and getMenuScreen; every row with choices passes 6, the
         * options-screen case.
         */
        public final int flags;
        public String title;
        public String key, helpText;
        public String[] choiceLabels;
        public Object[] choiceValues;
        public final int itemType;
        /**
         * Set only by the three-argument constructor; null for the other rows.
         */
        public View.OnClickListener clickListener;

        /**
         * Only non-null arrays are stored, and they are kept by reference, so rows share the
         * static arrays instead of copying them.
         */
        @Deprecated
        public SettingItem(String title, int type, String key, String[] labels, Object[] values, int flags, String helpText) {
            this.title = title;
            this.key = key;
            this.flags = flags;
            this.itemType = type;
            this.helpText = helpText;

            if(labels != null){
                this.choiceLabels = labels;
            }

            if(values != null){
                this.choiceValues = values;
            }
        }

        /**
         * Same as the seven-argument form without help text, so getDetail returns null.
         */
        @Deprecated
        public SettingItem(String title, int type, String key, String[] labels, Object[] values, int flags) {
            this.title = title;
            this.key = key;
            this.flags = flags;
            this.itemType = type;

            if(labels != null){
                this.choiceLabels = labels;
            }

            if(values != null){
                this.choiceValues = values;
            }
        }

        /**
         * Listener rows are always type 3 with flags 0 and no choices, so getDisplayValue takes
         * the raw-value path unless the key is analytics_alerts.
         */
        @Deprecated
        public SettingItem(String title, String key, View.OnClickListener listener) {
            this.title = title;
            this.key = key;
            this.flags = 0;
            this.itemType = 3;
            this.clickListener = listener;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return key;
        }

        public void setSummary(String key){
            this.key = key;
        }

        /**
         * Finds the stored value first, device settings JSON before cachedPrefs, then turns it
         * into the text shown for the row.
         */
        public String getDisplayValue() {
            Object value;

            if (BaseActivity.selectedDevice.settings.has(key)) {
                value = BaseActivity.selectedDevice.settings.opt(key);
            } else {
                value = cachedPrefs.get(key);
            }


            // analytics_alerts ignores the value found above and reads the device config: 1 shows
            // the analytics label, any other value or a missing key shows motion.
            if ("analytics_alerts".equals(key)) {
                if (BaseActivity.selectedDevice.config.optInt("analytics_alerts") == 1)
                    return PelvilorUtils.getTranslatedString(ActivitySettingsNew.this, R.string.analytics);
                else
                    return PelvilorUtils.getTranslatedString(ActivitySettingsNew.this, R.string.motion);

            }


            // A free-text row returns its raw value; a Boolean or other value gives "".
            if(choiceValues == null || choiceLabels == null || choiceValues.length < 1){
                if(value instanceof String){
                    return (String) value;
                }else if(value instanceof Integer){
                    return Integer.toString((Integer) value);
                }
                return "";
            }
            // Finds the stored value's index in choiceValues and returns the label at the same
            // index; minTimeBetweenNotifications at 300 finds index 2 of notificationGapValues and
            // shows its five-minutes label. A value with no match falls through to an empty
            // string.
            if(value instanceof String){
                String valueString = (String) value;
                for(int i = 0; i < choiceValues.length; i++){
                    String objectString = (String) choiceValues[i];
                    if(valueString.equals(objectString)){
                        return choiceLabels[i];
                    }
                }
            }else if(value instanceof Integer){
                Integer valueInt = (Integer) value;
                for(int i = 0; i < choiceValues.length; i++){
                    Integer objectInt = (Integer) choiceValues[i];
                    if(valueInt.intValue() == objectInt.intValue()){
                        return choiceLabels[i];
                    }
                }
            }else if(value instanceof Boolean){
                // Booleans skip the search and pick a label by position.
                Boolean valueBool = (Boolean) value;
                // LiveVideoQuality reverses the usual order: true shows the second label and false
                // the first; every other key shows the first label for true.
                if("LiveVideoQuality".equals(key)){
                    if(valueBool){
                        return choiceLabels[1];
                    }else{
                        return choiceLabels[0];
                    }
                }else{
                    if(valueBool){
                        return choiceLabels[0];
                    }else{
                        return choiceLabels[1];
                    }
                }
            }
            // Reached for unmatched values and for other types such as Long or Float.
            return "";
        }

        /**
         * Decides the checked state by key group: alert keys from the device settings JSON,
         * device-state keys from the device config, all other keys from the cachedPrefs snapshot.
         */
        public boolean isEnabled(){
            if(isAlertSettingKey(key) || isDeviceStateKey(key)){
                if(isAlertSettingKey(key)){
                    // An alert key is on only when its settings value reads as the integer 1; a
                    // missing value, or one getInt cannot read, gives false.
                    if(BaseActivity.selectedDevice.settings.opt(key) != null){
                        try {
                            Integer alertState = (Integer) BaseActivity.selectedDevice.settings.getInt(key);
                            if (alertState.equals(1)) {
                                return true;
                            }
                        }catch(Exception e){ e.toString();
                            return false;
                        }
                    }
                }

                else if(isDeviceStateKey(key)){
                    // Device-state values are read from config because setPreference removes those
                    // keys from prefs.
                    JSONObject jsonObject = BaseActivity.selectedDevice.config;
                    try {
                        Integer alertState = jsonObject.getInt(key);
                        if (alertState.equals(1)) {
                            return true;
                        }
                    }catch(Exception e){ e.toString();
                        return false;
                    }
                }
                return false;

            }else{
                // Only a Boolean true counts; a missing key or a value of another type reads as
                // off.
                Object o = cachedPrefs.get(key);
                return o instanceof Boolean && o.equals(true);
            }
        }

        /**
         * Always returns false and changes nothing; changes go through setValue or saveValue
         * instead.
         */
        public boolean onToggle(boolean newValue) {
            return false;
        }

        public int getIconRes() {
            return flags;
        }

        public Object[] getOptionValues() {
            return choiceValues;
        }

        public String[] getOptions() {
            return choiceLabels;
        }

        public int getSelectedIndex() {
            return itemType;
        }

        /**
         * Resets a boolean preference to false and commits at once; keys holding other types are
         * left alone, and the change listener, while registered, refreshes cachedPrefs.
         */
        public void reload() {
            if(cachedPrefs.get(key) instanceof Boolean){
                prefsEditor.putBoolean(key, false);
                prefsEditor.commit();
            }
        }

        public String getKey() {
            return key;
        }

        public SharedPreferences getPreferences() {
            return prefs;
        }

        public void setValue(Object object) {
            setPreference(object, key);
        }

        /**
         * Reports the box's checked state; the id is not used and nothing is saved.
         */
        public boolean onCheckChanged(CheckBox checkBox, int id) {
            return checkBox.isChecked();
        }

        /**
         * Same source order as getDisplayValue, except NVRMode, which always comes from
         * getNvrMode; returns null when neither source has the key.
         */
        public Object getCurrentValue() {
            if (key.equals("NVRMode")) {
                return BaseActivity.selectedDevice.getNvrMode();
            }

            if(BaseActivity.selectedDevice.settings.has(key)){
                return BaseActivity.selectedDevice.settings.opt(key);
            }else if(cachedPrefs.containsKey(key)){
                return cachedPrefs.get(key);
            }
            return null;
        }

        /**
         * Unlike setValue, writes under the key passed in rather than this row's key.
         */
        public void saveValue(Object value, String key) {
            setPreference(value, key);
        }

        public View.OnClickListener getClickListener(){
            return this.clickListener;
        }

        public int getViewType() {
            return itemType;
        }

        public String getDetail() {
            return helpText;
        }

        /**
         * The value names the menuScreen case a row leads to, for example 4 for the screen-dimmer
         * row on the main screen.
         */
        public int getMenuScreen() {
            return flags;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /** Shows a notice when the setting is currently driven by a schedule. */
        public final void warnIfScheduleControlled(String key) {
            // Each of four keys maps to a Boolean in the device extras; a missing flag or an
            // extras error counts as not scheduled. The dialog only informs, and setPreference
            // goes on to save the change either way.
            boolean scheduled = false;
            if(key.contentEquals("sessionInProgress")) {
                try {
                    scheduled = BaseActivity.selectedDevice.extras.getBoolean("recordingSchedule");
                } catch (Exception ignored) {
                }
                if (scheduled) {
                    showErrorDialog(10, getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule));
                }
            }else if(key.contentEquals("alert_state")){
                try {
                    scheduled = BaseActivity.selectedDevice.extras.getBoolean("alertSchedule");
                } catch (Exception ignored) {
                }
                if (scheduled) {
                    showErrorDialog(10, getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule));
                }
            }else if(key.contentEquals("trigger_type")){
                try {
                    scheduled = BaseActivity.selectedDevice.extras.getBoolean("triggerTypeSchedule");
                } catch (Exception ignored) {
                }
                if (scheduled) {
                    showErrorDialog(10, getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule));
                }
            }else if(key.contentEquals("alarm_state")){
                try {
                    scheduled = BaseActivity.selectedDevice.extras.getBoolean("alarmSchedule");
                } catch (Exception ignored) {
                }
                if (scheduled) {
                    showErrorDialog(10, getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule));
                }
            }
        }

        /**
         * Applies one change by value type and key group, commits once, logs it and queues the key
         * for flushPendingChanges. The device settings and config JSON objects are changed in
         * place and reassigned, and a thread is started with the changed JSON.
         */
        public final void setPreference(Object value, String key){
            try {
                // Runs first, so the schedule notice shows before anything is saved.
                warnIfScheduleControlled(key);

                if (value instanceof Integer) {
                    prefsEditor.putInt(key, (int) value);
                    // alert_type is stored as an Integer and also split into two flags: 1 gives
                    // notificationAlerts 1 and emailAlerts 0, 2 the reverse, 3 both 1, any other
                    // value both 0.
                    if (key.equals("alert_type")) {

                        JSONObject jsonObject = BaseActivity.selectedDevice.settings;
                        Integer notificationAlerts = 0;
                        Integer emailAlerts = 0;

                        if(((int) value )== 1) {
                            notificationAlerts = 1;
                        }else if(((int) value) == 2){
                            emailAlerts = 1;
                        }else if(((int) value ) == 3){
                            notificationAlerts = 1;
                            emailAlerts = 1;
                        }

                        // Both flags are always written, so switching from 3 to 1 clears
                        // emailAlerts.
                        jsonObject.put("notificationAlerts", notificationAlerts);
                        jsonObject.put("emailAlerts", emailAlerts);
                        BaseActivity.selectedDevice.settings = jsonObject;
                        new ConfigUpdateThread(this, jsonObject).start();
                    }

                    // Integer alert keys such as minTimeBetweenNotifications are copied into the
                    // settings JSON as well as prefs.
                    if(isAlertSettingKey(key)){
                        JSONObject jsonObject = BaseActivity.selectedDevice.settings;
                        jsonObject.put(key, value);
                        BaseActivity.selectedDevice.settings = jsonObject;

                        new ConfigRefreshThread(this, jsonObject).start();
                    }
                }

                if (value instanceof Boolean) {
                    // Plain boolean keys go only to prefs, except sessionInProgress, which also
                    // starts a save thread.
                    if(!isAlertSettingKey(key) && !isDeviceStateKey(key)) {
                        prefsEditor.putBoolean(key, (boolean) value);

                        if (key.contentEquals("sessionInProgress"))
                            new SettingSaveThread(this, value).start();


                    }else if(isAlertSettingKey(key)){
                        // Alert booleans are kept in prefs and also written as 1 or 0 into the
                        // settings JSON.
                        prefsEditor.putBoolean(key, (boolean) value);

                        JSONObject jsonObject2 = BaseActivity.selectedDevice.settings;
                        jsonObject2.put(key, ((boolean)value)? 1 : 0);
                        BaseActivity.selectedDevice.settings = jsonObject2;

                        new ConfigUploadThread(this, jsonObject2).start();

                    }else if (isDeviceStateKey(key)) {
                        // Device-state booleans are not written to prefs: every device-state key
                        // is removed there, so isEnabled reads them from config.
                        removeDerivedKeys();
                        // trigger_type is handled in the String branch below, so a Boolean for it
                        // stops after the removal.
                        if (key.equals("alarm_state") || key.equals("analytics_enabled") || key.equals("stills_enabled")) {
                            Integer alarmState = 0;
                            if ((boolean) value) {
                                alarmState = 1;
                            }
                            JSONObject jsonObject2 = BaseActivity.selectedDevice.config;
                            if (alarmState == 0) {
                                jsonObject2.put(key, 0);
                                BaseActivity.selectedDevice.config = jsonObject2;
                            } else if (alarmState == 1) {
                                jsonObject2.put(key, 1);
                                BaseActivity.selectedDevice.config = jsonObject2;
                            }

                            // The thread gets a new object holding only the changed key, not the
                            // whole config; turning stills_enabled on sends {stills_enabled: 1}.
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put(key, alarmState);

                            new ConfigSaveThread(this, jsonObject3).start();
                        }
                    }
                }


                if (value instanceof Long)
                    prefsEditor.putLong(key, (long) value);

                if (value instanceof String) {
                    // Plain strings go to prefs; an alert key given a String is stored by neither
                    // branch.
                    if(!isAlertSettingKey(key) && !isDeviceStateKey(key)){
                        prefsEditor.putString(key, (String) value);

                    }else if(!isAlertSettingKey(key) && isDeviceStateKey(key)){
                        removeDerivedKeys();
                        // Maps the choice to its number in triggerTypeValues order: pelvilor 0,
                        // hikvision 1, pelvilor_and_hikvision 2; any other string stays 0.
                        if(key.equals("trigger_type")) {
                            // An unknown string is sent as 0, the same as "pelvilor".
                            Integer trigger_type = 0;
                            if (((String) value).contentEquals("pelvilor")) {
                                trigger_type = 0;
                            } else if (((String) value).contentEquals("hikvision")) {
                                trigger_type = 1;
                            } else if (((String) value).contentEquals("pelvilor_and_hikvision")) {
                                trigger_type = 2;
                            }


                            JSONObject jsonObject2 = BaseActivity.selectedDevice.config;
                            jsonObject2.put("trigger_type", trigger_type);
                            BaseActivity.selectedDevice.config = jsonObject2;


                            // As with the booleans above, only trigger_type is sent.
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("trigger_type", trigger_type);

                            new ConfigSaveRetryThread(this, jsonObject3).start();
                        }
                    }
                }

                if (value instanceof Float)
                    prefsEditor.putFloat(key, (float) value);

                // A single commit writes every put made above, plus the removals queued by
                // removeDerivedKeys.
                prefsEditor.commit();

                // The event is logged under this row's key, with that key's stored value as text
                // and the DeviceName preference as destination.
                String currentValue = PelvilorUtils.getPreferenceString(this.key, prefs, "");
                String name = prefs.getString("DeviceName", "");

                Bundle b = new Bundle();
                b.putString("item_name", this.key);
                b.putString("value", currentValue);
                b.putString("destination", name);
                AnalyticsLogger.logEvent("settings", b);

                // Queue the key for the next flush
                if(pendingSettingKeys == null) {
                    pendingSettingKeys = new ArrayList<>();
                }
                // Keys are appended even when already queued. An exception anywhere above skips
                // logging and queuing and is swallowed without a report.
                pendingSettingKeys.add(key);
            }catch(Exception ignored){
            }
        }

        /**
         * Queues removal of every device-state key present in prefs; the removals take effect only
         * at the commit in setPreference.
         */
        public final void removeDerivedKeys(){
            Set<String> keys = prefs.getAll().keySet();
            for(String k: keys){
                if(isDeviceStateKey(k)){
                    prefsEditor.remove(k);
                }
            }
        }

        /**
         * The four keys whose values live in the device config JSON and are sent as single-key
         * objects.
         */
        public static boolean isDeviceStateKey(String key) {
            return (key.equals("analytics_enabled") || key.equals("stills_enabled") || key.equals("trigger_type") || key.equals("alarm_state")) ? true : false;
        }

        /**
         * Keys whose values live in the device settings JSON; matching is exact and
         * case-sensitive, including the spaced Alert Schedule.
         */
        public static boolean isAlertSettingKey(String key){
            return (key.equals("alert_state") || key.equals("alerts_motion_detected") || key.equals("minTimeBetweenEmails") || key.equals("notificationAlerts") || key.equals("minTimeBetweenNotifications") || key.equals("emailAlerts") || key.equals("Alert Schedule"))? true : false;
        }
    }


}
