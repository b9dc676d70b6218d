package com.pelvilor.manythingviewer.Activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaskingSurface;

import account.Account;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.SettingsSync;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.DetectionZoneLayoutUpdater;
import app.ui.handlers.SnapshotLoader;
import app.pelvilor.util.PelvilorUtils;

/**
 * Activity to allow user to draw the detection zones (motion mask) of a device
 * on a still from its camera.
 */
public class ActivitySetDetectionZones extends ActivityPelvilorActivity implements SettingsSync.SettingsCallback {

    // Views
    public SettingsSync deviceSettings;
    public ImageView previewImage;
    public PelvilorMaskingSurface maskingSurface;

    // Config/preference vars
    public SharedPreferences prefs;
    public boolean uiReady = false;

    public static String lastStillKey = "";

    /**
     * Read by the config activity to know the mask was edited; set on every back press that saves.
     */
    public static Boolean maskChanged = false;

    /* Lifecycle Methods  */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view and analytics
        setContentView(R.layout.activity_set_motion_mask);
        AnalyticsLogger.logPageView("detection_zones_v");

        // Set custom font, header text and set up views
        Typeface typefaceSemiBold = PelvilorUtils.getTypefaceByIndex(2);
        Typeface typefaceRegular  = PelvilorUtils.getTypefaceByIndex(1);

        RelativeLayout headerLayout  = (RelativeLayout) findViewById(R.id.header);
        HeaderBar header             = new HeaderBar(headerLayout, this);

        header.setCenterTextVisibility(View.VISIBLE);

        TextView viewHint = (TextView) findViewById(R.id.textHint);

        previewImage = (ImageView) findViewById(R.id.imageView);
        maskingSurface = (PelvilorMaskingSurface) findViewById(R.id.surfaceView);

        // Load preferences
        deviceSettings = new SettingsSync(selectedDevice, this, this);
        prefs = deviceSettings.prefs;
        maskingSurface.setPreferences(prefs);
        maskingSurface.setLocalDevice(deviceSettings.device.isLocal());

        // Set title typeface
        TextView spacer = header.centerText;
        spacer.setTypeface(typefaceSemiBold);
        spacer.setText(PelvilorUtils.getTranslatedString(this, R.string.detection_zones));

        // Hint - NOTE: This element doesn't exist on the differently configured layout
        if (viewHint != null) {
            viewHint.setTypeface(typefaceRegular);
            viewHint.setText(R.string.draw_mask_dont_monitor);
        }

        // Set up masking surface touch listener
        maskingSurface.setOnTouchListener(maskingSurface);

        // Resize the preview once the layout has been measured
        previewImage.setBackgroundColor(Color.BLACK);
        ViewTreeObserver vto = previewImage.getViewTreeObserver();

        // Measured sizes are zero until layout has run, so resizing waits for the global layout
        // pass.
        vto.addOnGlobalLayoutListener(new DetectionZonesLayoutListener(this));

        // Check if front facing camera and flip if necessary (only happens for local video,
        // so we check the deviceSettings to see if the device is local)
        if((prefs.getBoolean("FrontFacingCamera", false) && deviceSettings.device.isLocal())) {
            // A horizontal mirror makes the local front camera preview match what the user sees.
            previewImage.setScaleX(-1f);
        }


        // Fetch more settings from snap (don't want to do this all the time, so
        // using app variable to check - a bit of a hack)
        if (!AccountManager.instance.initialized) {
            // Fetch runs only once per visit; the flag is reset in onBackPressed.
            deviceSettings.fetchSettings(true);
            AccountManager.instance.initialized = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        startSession("events", deviceSettings);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Dismiss any open dialogs
        try {
            // The dialog may already be gone when pausing; any exception from dismissing is
            // swallowed.
            if (deviceSettings.dialog != null && deviceSettings.dialog.isVisible()) {
                deviceSettings.dialog.dismiss();
            }
        } catch (Exception e) {}

    }

    @Override
    public final void onAppActive() {
        // Load the still of a remote device, unless it's already loaded
        if (!selectedDevice.isLocal()) {
            String urlPath = BaseActivity.selectedDevice.host + "/getstill/" +
                    selectedDevice.deviceId + "/" +
                    BaseActivity.selectedDevice.lastStill +
                    "/" + AccountManager.instance.authToken;

            // The stillKey is compared by reference, not by content, so a value equal in text but
            // held in a different String object still triggers a reload.
            if (lastStillKey != selectedDevice.lastStill) {
                // The still is loaded only for remote devices and only when the key differs.
                runOnUiThread(new SnapshotLoader(this, urlPath));
            }

            // Recorded after the check so that the next resume with the same stillKey object skips
            // the download; static, so it persists across instances of this activity.
            lastStillKey = selectedDevice.lastStill;
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        // Cleared on leaving so the next visit fetches settings again.
        AccountManager.instance.initialized = false;

        // Saving is skipped while settings are still being fetched, so a half-loaded grid is not
        // pushed back.
        if (! deviceSettings.updating) {
            // Save the motion grid
            maskingSurface.saveGrid();

            // Set the mask changed flag for the config activity
            maskChanged = true;

            // Send the new mask and LastSetBy to the API
            String maskPref;

            // Demo accounts save the grid locally but never send it to the API.
            if (((Account) AppConfig.getAccount()).isFullAccount()) {

                // Motion grid preference name
                if (prefs.contains("FrontFacingCamera")) {
                    boolean frontCamera = PelvilorUtils.getPreferenceBoolean(prefs, "FrontFacingCamera");
                    // The mask is stored per camera; without the preference the back camera grid
                    // is used.
                    if (frontCamera)
                        maskPref = "motionGridFront";
                    else
                        maskPref = "motionGridBack";
                }
                else
                    maskPref = "motionGridBack";

                // Push settings to the API to update the motion grid preference on the device.
                deviceSettings.prefsEditor.putString("LastSetBy", deviceSettings.getDeviceName()).commit();
                // LastSetBy is committed before sending so both keys go out together.
                deviceSettings.sendSettings(new String[]{maskPref, "LastSetBy"});
            }
        }
    }

    /* Settings callback methods (for async api responses) */
    @Override
    public final void onFetchResult(boolean success) {
        // Rather than bother with anything more finessed, simply redraw the grid on this - the
        // settings call will be made once the user navigates away from this view
        maskingSurface.redraw();
    }

    @Override
    public final void onDismissed() {
        // Redraw so the grid reflects whatever settings are current after the dialog closes.
        maskingSurface.redraw();
    }


    /**
     * AsyncTask to tell the device to capture a new still
     */
    public final class CaptureStillTask extends AsyncTask<String, Void, Void> {
        @Override
        public final Void doInBackground(String... params) {
            // Force a still capture
            PelvilorUtils.requestDeviceAction(BaseActivity.selectedDevice, "/capturestill");

            return null;
        }
    }




    /**
     * Resize image preview and masking surface to fit correct display aspect ratio
     *
     * @param targetAspectRatio     Aspect ratio of the snap video stream
     */
    public static void resizeToAspect(ActivitySetDetectionZones view, float targetAspectRatio) {
        int newHeight, newWidth;

        if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait
            newHeight = (int) (view.previewImage.getMeasuredWidth() / targetAspectRatio);
            newWidth = view.previewImage.getMeasuredWidth();
        } else {
            // Landscape - special case for 4:3
            if (targetAspectRatio == (float) 4 / 3) {
                newHeight = view.previewImage.getMeasuredHeight();
                newWidth = (int) (view.previewImage.getMeasuredHeight() * targetAspectRatio);
            } else {
                // Other aspect ratios are all wider than the view, so use the top as the reference edge
                newHeight = (int) (view.previewImage.getMeasuredWidth() / targetAspectRatio);
                newWidth = view.previewImage.getMeasuredWidth();
            }
        }

        final FrameLayout.LayoutParams paramsIV = (FrameLayout.LayoutParams) view.previewImage.getLayoutParams();
        paramsIV.width = newWidth;
        paramsIV.height = newHeight;

        // The masking surface gets the same size as the preview so drawn zones line up with the
        // image pixels beneath them.
        final FrameLayout.LayoutParams paramsMV = (FrameLayout.LayoutParams) view.maskingSurface.getLayoutParams();
        paramsMV.width = newWidth;
        paramsMV.height = newHeight;

        // The new layout params only take effect once the updater applies them on the UI thread.
        view.runOnUiThread(new DetectionZoneLayoutUpdater(view, paramsIV, paramsMV));
    }


}
