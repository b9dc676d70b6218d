/*
 * Shows the outcome of the connection check. It reads two values that ActivityAddDVR.setStatus
 * stores before it opens this screen: the status code in lastError and the DeviceSetup in
 * sessionStore. For READY_FOR_INSTALL it shows the recorder's thumbnail, model name and channel
 * counts, and makes the continue button visible; the button opens ActivityAddDVRStep3. Each known
 * failure code gets its own title and shows the back button instead. Any code it does not
 * recognise is handled exactly like OFFLINE.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.ImageLoaderHelper;
import app.header.HeaderBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public class ActivityAddDVRStep2 extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_step_2);

        RelativeLayout headerLayout = findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(headerLayout, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);

        String dvrTitle = PelvilorUtils.getTranslatedString(this, R.string.install_dvr);
        headerBar.centerText.setText(dvrTitle);

        TextView titleText = (TextView) findViewById(R.id.text1);
        TextView statusText = (TextView) findViewById(R.id.text2);
        TextView model = (TextView) findViewById(R.id.model);
        TextView channelInfo = (TextView) findViewById(R.id.channelInfo);
        // A single TextView variable is reused to style the texts of both buttons.
        TextView btns;

        RelativeLayout continueButton = (RelativeLayout) findViewById(R.id.installDVRContinueButton);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.installDVRBackButton);
        ImageView dvrImage = (ImageView) findViewById(R.id.step2DVRImage);

        PelvilorUtils.applyThemeTint(continueButton, 0);
        PelvilorUtils.applyThemeTint(backButton, 0);

        titleText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        statusText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        model.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        channelInfo.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        btns = (TextView) findViewById(R.id.subscriberButtonText);
        btns.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        btns = (TextView) findViewById(R.id.installDVRBackButtonText);
        btns.setTypeface(PelvilorUtils.getTypefaceByIndex(2));


        // lastError must not be null here, because the status is compared by calling equals on it.
        if (lastError.equals("READY_FOR_INSTALL")) {
            // Any exception raised while loading the thumbnail is caught and dropped, so the model
            // name and channel text below are still filled in.
            try {
                ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
                String thumbnailUrl = sessionStore.camera.thumbnailUrl;
                DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                // The nocamera drawable is shown while the image loads and also if loading fails.
                optionsBuilder.showImageOnLoading(R.drawable.nocamera);
                optionsBuilder.showImageOnFail(R.drawable.nocamera);
                // The authentication headers go to the image downloader as its extra, so a
                // thumbnail URL that needs authentication can still be fetched.
                optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
                optionsBuilder.delayBeforeLoading(0);
                optionsBuilder.cacheInMemory(true);
                optionsBuilder.cacheOnDisk(true);
                imageLoader.displayImage(thumbnailUrl, dvrImage, optionsBuilder.build());
            } catch (Exception e) {
                e.toString();
            }

            model.setText(sessionStore.camera.modelName);
            // Built from AccountManager counters under a fixed English label; for example, 8
            // channels with 4 active gives "Channels: 8 Active: 4".
            String cInfo = "Channels: " + AccountManager.instance.channelCount + " Active: " + AccountManager.instance.activeChannelCount;
            channelInfo.setText(cInfo);
            int i = AccountManager.instance.channelCount;
            // Only the ready state shows the continue button; every other branch shows only the
            // back button.
            continueButton.setVisibility(View.VISIBLE);
        } else if (lastError.equals("HTTP_BAD_RESPONSE")) {
            // The failure branches replace the title, hide the status and model texts, and offer
            // the back button.
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.connection_issue));
            statusText.setVisibility(View.INVISIBLE);
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (lastError.equals("NOT_SUPPORTED")) {
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.model_unsupported));
            statusText.setVisibility(View.INVISIBLE);
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (lastError.equals("NOT_ACTIVATED")) {
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.please_activate_dvr));
            statusText.setVisibility(View.INVISIBLE);
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (lastError.equals("NOT_AUTHENTICATED")) {
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.incorrect_username_password));
            statusText.setVisibility(View.INVISIBLE);
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (lastError.equals("OFFLINE")) {
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.no_devices_found));
            // Unlike the other failures, OFFLINE keeps the status text visible and uses it to tell
            // the user to join the same network.
            statusText.setText(PelvilorUtils.getTranslatedString(this, R.string.please_ensure_same_network));
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            // Any status not matched above gets the same screen as OFFLINE.
            titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.no_devices_found));
            statusText.setText(PelvilorUtils.getTranslatedString(this, R.string.please_ensure_same_network));
            model.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showNoInternetDialog() {

        // Same rule as on the form screen: with no visible fragment, dialog 10 is shown unless the
        // active network is connected Wi-Fi.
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


    public void installDVRBackButtonPressed(View v) {
        onBackPressed();
    }

    /**
     * Step 3 reads sessionStore.camera without a null check, so this button is made visible only
     * in the ready state.
     */
    public void installDVRContinueButtonPressed(View v) {
        startActivity(new Intent(ActivityAddDVRStep2.this, ActivityAddDVRStep3.class));
    }


}
