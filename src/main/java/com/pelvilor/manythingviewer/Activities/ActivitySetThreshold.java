package com.pelvilor.manythingviewer.Activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import account.Account;
import config.AppConfig;
import app.core2.AnalyticsLogger;
import app.core2.SettingsSync;
import app.header.HeaderBar;
import ui.ThresholdRefresher;
import app.pelvilor.util.PelvilorUtils;

/**
 * Activity to allow user to configure motion or audio sensitivity on their snaps.
 */
public class ActivitySetThreshold extends ActivityPelvilorActivity implements SettingsSync.SettingsCallback  {

    // Config vars
    public static final int defaultMode = 0;

    // View vars
    public SeekBar seekBar;
    public TextView valueText;

    // Config/preference vars
    public SharedPreferences prefs;
    public String prefKey;
    public SettingsSync settings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_set_threshold);

        AnalyticsLogger.logPageView("motion_sensitivity_v");


        // Get mode argument (0 for motion detection, 1 for audio)
        Bundle extras = getIntent().getExtras();
        // Missing extras throw here; any mode other than 0 or 1 leaves prefKey null.
        int mode = extras.getInt("mode");
        if(mode == 0) {
            AnalyticsLogger.logPageView("motion_sensitivity_v");
            prefKey = "MotionSensitivity";
        }
        else if(mode == 1) {
            AnalyticsLogger.logPageView("sound_sensitivity_v");
            prefKey = "AudioSensitivity";
        }



        // Set typeface and layout content
        Typeface typefaceSemiBold = PelvilorUtils.getTypefaceByIndex(2);
        Typeface typefaceRegular  = PelvilorUtils.getTypefaceByIndex(1);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        HeaderBar header = new HeaderBar(headerLayout, this);

        header.setCenterTextVisibility(View.VISIBLE);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        valueText = (TextView) findViewById(R.id.motionValueText);
        valueText.setTypeface(typefaceSemiBold);

        TextView triggersLabel = (TextView) findViewById(R.id.triggersHintText);

        // Set custom header
        TextView headerTitle = header.centerText;
        headerTitle.setText("");
        headerTitle.setTypeface(typefaceSemiBold);

        triggersLabel.setTypeface(typefaceRegular);

        // Set descriptive hint text based on mode
        settings = new SettingsSync(selectedDevice, this, this);
        if(mode == 1) {
            // Audio
            triggersLabel.setText(PelvilorUtils.getTranslatedString(this, R.string._1_quiet_10_loud));
        }
        else {
            // Motion detection
            triggersLabel.setText(PelvilorUtils.getTranslatedString(this, R.string._1_small_10_big));
        }

        // Load shared preferences
        prefs = settings.prefs;
        prefs.edit();

        // Set seekbar according to existing preference (as this has been explicitly set and may
        // not be the default for the device)

        runOnUiThread(new ThresholdRefresher(this));


        // Set seek bar listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0–99 maps to a 1–10 scale, e.g. progress 45 shows 5; a max of 100 would
                // show 11.
                valueText.setText(Integer.toString((seekBar.getProgress() / 10) + 1)); // Display the value
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On touch stop, save the value to preferences
                int progress = ((seekBar.getProgress() / 10) + 1);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                PelvilorUtils.putPreferenceValue(prefKey, progress, prefsEditor);
                // Committed synchronously so the value is in place before sendSettings reads it.
                prefsEditor.commit();

                // Send updated preference to API
                if(((Account) AppConfig.getAccount()).isFullAccount() != true) {
                    // Demo account
                    PelvilorUtils.showDemoAccountMessage(ActivitySetThreshold.this);
                } else {
                    // Push settings to the API to update the sensitivity preference on the device.
                    settings.prefsEditor.putString("LastSetBy", settings.getDeviceName()).commit();
                    // Only the sensitivity key and LastSetBy are sent, leaving other device
                    // settings untouched.
                    settings.sendSettings(new String[]{prefKey, "LastSetBy"});

                }
            }
        });
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        startSession("events", settings);
    }

    /* Settings callback methods (for async api responses) */
    @Override
    public final void onFetchResult(boolean success) {
        // Fetched user's device preferences from API - update the controls with them
        runOnUiThread(new ThresholdRefresher(this));
    }

    @Override
    public final void onAppActive() {
        // Controls are refreshed on resume and after dialogs in case settings changed meanwhile.
        runOnUiThread(new ThresholdRefresher(this));
    }

    @Override
    public final void onDismissed() {
        runOnUiThread(new ThresholdRefresher(this));
    }
}
