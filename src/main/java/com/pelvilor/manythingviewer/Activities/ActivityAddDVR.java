/*
 * Collects a recorder's IP address, port, username and password, checks them and packs them into a
 * new DeviceSetup, then starts an OfflineCheckThread on it. The screen implements SetupView. Its
 * setStatus callback ends an attempt: it stores the session in sessionStore and the status string
 * in lastError, then opens ActivityAddDVRStep2, which reads both. The continueEnabled flag makes
 * presses of the continue button do nothing from the start of a check until setStatus runs. The
 * back key runs a login task instead of closing the screen when
 * AccountManager.instance.notifyEnabled is set.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.CryptoHelper;
import app.header.HeaderBar;
import app.setup.DeviceSetup;
import app.setup.SetupView;
import app.setup.OfflineCheckThread;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.LoginTasks;

public class ActivityAddDVR extends BaseActivity implements SetupView {

    public HeaderBar headerBar;
    public EditText ipAddressField, portField, usernameField, passwordField;

    public DeviceSetup ds;

    /**
     * False from the moment a check starts until setStatus runs; while false,
     * addDVRContinueButtonPressed returns at once, so only one check can be running.
     */
    public boolean continueEnabled = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr);

        RelativeLayout headerLayout = findViewById(R.id.header);
        headerBar = new HeaderBar(headerLayout, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_dvr));

        ipAddressField = findViewById(R.id.ipAddressEditText);
        portField = findViewById(R.id.portEditText);
        usernameField = findViewById(R.id.usernameEditText);
        passwordField = findViewById(R.id.passwordEditText);

        TextView ipAddressTextView = (TextView) findViewById(R.id.ipAddressTextView);
        TextView portTextView = (TextView) findViewById(R.id.portTextView);
        TextView usernameTextView = (TextView) findViewById(R.id.usernameTextView);
        TextView passwordTextView = (TextView) findViewById(R.id.passwordTextView);

        TextView dvrStep1TipTextView = (TextView) findViewById(R.id.dvrStep1TipTextView);
        TextView subscriberButtonText = (TextView) findViewById(R.id.subscriberButtonText);

        // Typeface index 2 is used for every label and button text on this screen.
        ipAddressTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        portTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        usernameTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        passwordTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        dvrStep1TipTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        subscriberButtonText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        // Apply theme
        RelativeLayout addDVRContinueButton = (RelativeLayout) findViewById(R.id.addDVRContinueButton);
        PelvilorUtils.applyThemeTint(addDVRContinueButton, 0);
        // The new CryptoHelper is not kept; only its construction with this activity matters here.
        new CryptoHelper(this);

        // Default port and username
        portField.setText("80");
        usernameField.setText("admin");
    }

    /**
     * Reads the four fields, rejects empty ones, builds the DeviceSetup, locks the button, shows
     * the connecting text and starts the background check.
     */
    public void addDVRContinueButtonPressed(View v) {

        if(!continueEnabled){
            return;
        }

        String ip = ipAddressField.getText().toString();
        String port = portField.getText().toString();
        String user = usernameField.getText().toString();
        String pass = passwordField.getText().toString();

        // Only an empty string fails here: a field holding a single space passes and is used as
        // typed.
        if(ip.isEmpty() || port.isEmpty() || user.isEmpty()|| pass.isEmpty()){
            showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.error), PelvilorUtils.getTranslatedString(this, R.string.please_complete_all_fields));
            return;
        }

        // A fresh DeviceSetup is made on each accepted press and replaces the previous one in ds.
        ds = new DeviceSetup(this);
        ds.host = ip;
        // The port field is only checked for emptiness, so text like "8o" makes Integer.parseInt
        // throw here and the error dialog is shown instead.
        try {
            ds.port = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.error), PelvilorUtils.getTranslatedString(this, R.string.please_complete_all_fields));
            return;
        }
        ds.username = user;
        ds.password = pass;

        // Cleared before the thread starts, so a second tap that arrives while the check is
        // running is ignored.
        continueEnabled = false;

        TextView subscriberButtonText = (TextView) findViewById(R.id.subscriberButtonText);
        subscriberButtonText.setText(PelvilorUtils.getTranslatedString(this, R.string.connecting___));

        new OfflineCheckThread(ds).start();

    }

    public void dvrInfoButtonPressed(View v){
        showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.ip_address), PelvilorUtils.getTranslatedString(this, R.string.ip_address_info));
    }

    @Override
    public final void setProgress(float p) {

    }

    @Override
    public final void setStatus(String status) {
        // Step 2 reads sessionStore and lastError in its onCreate, so both must be set before
        // startActivity below.
        sessionStore = ds;
        lastError = status;

        startActivity(new Intent(ActivityAddDVR.this, ActivityAddDVRStep2.class));

        // Re-enables the button so the user can retry after returning from step 2.
        continueEnabled = true;

        // The label change is posted with runOnUiThread so the view is touched on the UI thread
        // even when setStatus is called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView subscriberButtonText = (TextView) findViewById(R.id.subscriberButtonText);
                subscriberButtonText.setText(PelvilorUtils.getTranslatedString(ActivityAddDVR.this, R.string._continue));
            }
        });
    }

    @Override
    public final void onBackPressed() {
        if (AccountManager.instance.notifyEnabled) {
            new LoginTasks.LoginTask(this).execute();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void showNoInternetDialog() {

        // Does nothing while a visible fragment is showing. Otherwise it shows dialog 10 unless
        // the active network is connected Wi-Fi; for example, a connected mobile network gives a
        // type other than TYPE_WIFI, so the dialog appears.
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

}
