/*
 * Installs the recorder held in sessionStore. onCreate attaches this activity to the DeviceSetup
 * as its listener and to the setup's HikvisionInstaller as its view. It then queues a
 * "recorder_setup" start event with the camera's details, shows the installing state and starts
 * the installer. Results come back through the SetupView callbacks. setStatus shows text, while
 * setProgress moves the progress bar and treats three exact values as final outcomes. A final
 * outcome sets installFinished and shows either the continue button or the back button. Back
 * presses do nothing until installFinished is set.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.ImageLoaderHelper;
import app.devicesetup.HikvisionInstaller;
import app.header.HeaderBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.live.MetadataQueue;
import app.setup.DeviceSetup;
import app.setup.SetupView;
import app.ui.handlers.ResetInstallUiTask;
import app.ui.handlers.ShowInstallingUiTask;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.LoginTasks;

public class ActivityAddDVRStep3 extends BaseActivity implements SetupView {

    /**
     * Set to false when the install starts and to true by any of the three final progress values;
     * onBackPressed checks it.
     */
    public boolean installFinished = false;
    public HeaderBar headerBar;
    public RelativeLayout continueButton;
    public RelativeLayout backButton;
    public ProgressBar progressBar;
    public TextView titleText;
    public TextView statusText;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_step_3);

        RelativeLayout headerLayout = findViewById(R.id.header);
        headerBar = new HeaderBar(headerLayout, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_dvr));

        continueButton = (RelativeLayout) findViewById(R.id.installDVRContinueButton);
        backButton = (RelativeLayout) findViewById(R.id.installDVRBackButton);
        progressBar = (ProgressBar) findViewById(R.id.pbar);

        titleText = (TextView) findViewById(R.id.text1);
        statusText = (TextView) findViewById(R.id.text2);
        ImageView dvrImage = (ImageView) findViewById(R.id.step3DVRImage);

        titleText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        statusText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        TextView btns = (TextView) findViewById(R.id.subscriberButtonText);
        btns.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        btns = (TextView) findViewById(R.id.installDVRBackButtonText);
        btns.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        // The thumbnail is loaded the same way as in step 2, so sessionStore and its camera must
        // not be null here.
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        String thumbnailUrl = sessionStore.camera.thumbnailUrl;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.nocamera);
        optionsBuilder.showImageOnFail(R.drawable.nocamera);
        optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        imageLoader.displayImage(thumbnailUrl, dvrImage, optionsBuilder.build());

        // Wire the setup session and its channel controller to this screen, then start it
        DeviceSetup setup = sessionStore;
        setup.listener = this;
        HikvisionInstaller controller = setup.client;
        controller.view = this;
        // The installer gets a reference back to the same DeviceSetup that holds it as client.
        controller.device = setup;

        JSONObject setupInfo = new JSONObject();
        try {
            setupInfo.put("action", "start");
            setupInfo.put("name", setup.camera.name);
            setupInfo.put("identifier", setup.camera.serialNumber);
            String version = setup.camera.version;
            // A null version is stored as an empty string because JSONObject.put with a null value
            // removes the key instead of storing it.
            setupInfo.put("version", version == null ? "" : version);
            // The reinstall flag is the camera's connected state at the time the install starts.
            setupInfo.put("reinstall", setup.camera.connected);
        } catch (JSONException e) {
            e.toString();
        }

        MetadataQueue queue = MetadataQueue.instance;
        // The setup details are nested under the event's "value" key before the event is queued.
        JSONObject event = MetadataQueue.EventBuilder.makeEvent("recorder_setup");
        try {
            event.put("value", setupInfo);
        } catch (JSONException e) {
            e.getMessage();
        }
        queue.addEvent(event, true);

        // The waiting title and the reset of installFinished come before the installing UI is
        // posted and the installer starts.
        titleText.setText(R.string.installing_please_wait);
        installFinished = false;
        runOnUiThread(new ShowInstallingUiTask(this));
        // Started last, so an outcome reported at once is not undone by the reset above.
        controller.start();
    }

    @Override
    public final void showNoInternetDialog() {

        if (currentFragment == null || !currentFragment.isVisible()) {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();

            boolean hasWifiConnection = false;

            if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                hasWifiConnection = currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }

            if (!hasWifiConnection) {
                String title = this.getString(R.string.wifi_required);
                String body = this.getString(R.string.need_wifi_for_camera_discovery);
                super.showErrorDialog(10, title, body);
            }
        }
    }


    public void backButtonClick(View v) {
        onBackPressed();
    }

    /**
     * When notifyEnabled is set it only shows a log-in-required dialog, whose listener does
     * nothing, and the user stays on this screen. Otherwise it restarts sessions and opens the
     * device list.
     */
    public void installDVRContinueButtonPressed(View v) {
        if (AccountManager.instance.notifyEnabled) {
            String title = PelvilorUtils.getTranslatedString(this, R.string.log_in_required);
            String message = PelvilorUtils.getTranslatedString(this, R.string.log_in_as_subscriber);
            showDialog(title, message, 0, new ActivityAddDVRStep3NoOpDialogListener());
        } else {
            BaseActivity.restartSessions();
            startActivity(new Intent(this, ActivityDeviceList.class));
        }
    }

    /**
     * Expects a fraction of completion: 0.5 puts the bar at 50 of 100. The values 0.95, -1.0 and
     * -1.1 are matched exactly as final outcomes, so a value of 0.96 only moves the bar to 96.
     */
    @Override
    public final void setProgress(float progress) {

        Float.toString(progress);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) (progress * 100));
            }
        });

        // Each outcome posts ResetInstallUiTask first and its own views second, so the result
        // views are set after the reset has run.
        if (progress == 0.95f) {
            installFinished = true;
            runOnUiThread(new ResetInstallUiTask(this));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success
                    titleText.setText(R.string.success);
                    // Adds "!" to the translated success text that was just set.
                    titleText.setText(titleText.getText() + "!");
                    statusText.setText(R.string.cameras_ready_to_view);

                    continueButton.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.INVISIBLE);
                    // Apply theme
                    PelvilorUtils.applyThemeTint(continueButton, 0);
                }
            });
        }

        if (progress == -1.0f) {
            installFinished = true;
            runOnUiThread(new ResetInstallUiTask(this));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error
                    titleText.setText(R.string.install_error);
                    // The camera name replaces "%s" in the translated message; for a camera named
                    // Front, the message contains Front.
                    statusText.setText(getString(R.string.error_occurred_while_installing).replace("%s", sessionStore.camera.name));

                    backButton.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.INVISIBLE);
                    // Apply theme
                    PelvilorUtils.applyThemeTint(backButton, 0);
                }
            });

        }

        // This error shows only the title and keeps whatever status text setStatus last set.
        if (progress == -1.1f) {
            installFinished = true;
            runOnUiThread(new ResetInstallUiTask(this));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(R.string.install_error);

                    backButton.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.INVISIBLE);
                    // Apply theme
                    PelvilorUtils.applyThemeTint(backButton, 0);
                }
            });
        }

    }

    @Override
    public final void setStatus(final String status) {

        // The status is final so the posted Runnable can read it; the text is set on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });

    }

    @Override
    public final void onBackPressed() {
        // Before installFinished, back is ignored and the screen stays open while the install
        // runs. After it, back never calls super; it runs the login task or opens
        // ActivitySelectFunction.
        if (installFinished) {
            if (AccountManager.instance.notifyEnabled) {
                new LoginTasks.LoginTask(this).execute();
            } else {
                startActivity(new Intent(this, ActivitySelectFunction.class));
            }
        }
    }
}
