/*
 * Hosts the network-agnostic install flow as one activity that swaps fragments while a
 * PresenterHost drives it through settings, sign-in, pairing, discovery, device and subscription
 * screens. onCreate wires an IoT shadow client with this activity as its MQTT status listener,
 * builds the presenter from link requests, that client, a camera and analytics, and shows the
 * first screen. Closing is routed through the overridden finish, which in notify mode starts a
 * LoginTask instead of closing. A lost MQTT connection is handled by disconnecting the client and
 * reconnecting to its stored link.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.R;

import app.callbacks.DialogCallback;
import app.camera3.CameraDevice;
import app.iot2.CameraListFragment;
import melroTro.MelroTroFragment;
import app.galsaria.CloudIdNotFoundFragment;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import app.core2.AccountManager;
import app.dialog2.MessageDialogFragment;
import app.discovery.DiscoveryFragment;
import app.dvr.setup.AddDvrFragment;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.install.InstallProgressFragment;
import app.install2.InstallTypeScreen;
import app.iot.IotShadowClient;
import app.links.LinkRequestFactory;
import app.analytics.Analytics2;
import app.mvp.PresenterHost;
import app.mvp.SettingsPresenter;
import app.shadow.ShadowHolder;
import app.ui.handlers.BasePresenterFragment;
import app.unlink.UnlinkStepFragment;
import ui.wrongaccount.WrongAccountFragment;

public class NetworkAgnosticActivity  extends BaseActivity implements SettingsPresenter,
        AWSIotMqttClientStatusCallback {

    public static final int DEFAULT_CODE = 0x0;

    /**
     * An invalid token triggers finish, but the fragment is still recorded afterwards, since
     * finish may start a login rather than close the screen.
     */
    @Override
    public final void setCurrentFragment(Fragment newFragment) {
        if (!AccountManager.instance.isTokenValid()) {
            finish();
        }
        currentFragment = (BasePresenterFragment) newFragment;
    }

    public HeaderBar header;
    public PresenterHost presenter;
    /**
     * Stays true until setAutoRetry or showScreenWithAutoRetry changes it.
     */
    public boolean autoRetry = true;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_agnostic);
        RelativeLayout headerLayout = findViewById(R.id.header);
        this.header = new HeaderBar(headerLayout, this);
        header.setCenterTextVisibility(View.VISIBLE);
        header.centerText.setText(getString(R.string.install));

        // The shadow is wrapped in a holder and passed to the client. Setting listener to this
        // routes connection status changes to onStatusChanged below.
        ShadowHolder iotShadow = new ShadowHolder<>(new AwsIotShadow());
        IotShadowClient iotClient = new IotShadowClient<>(iotShadow);
        iotClient.listener = this;
        presenter = new PresenterHost(new LinkRequestFactory(AccountManager.instance),
                iotClient, new CameraDevice(), new Analytics2(getAnalytics()));
        // The settings screen comes first; every later screen is shown through the presenter's
        // callbacks.
        showSettingsScreen();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    @Override
    public final boolean isAutoRetry() {
        return autoRetry;
    }

    @Override
    public final void showDeviceScreen() {
        replaceFragment(new UnlinkStepFragment());
    }

    @Override
    public final void showSubscriptionScreen(CameraDevice camera) {
        CameraListFragment fragment = new CameraListFragment();
        // A null camera leaves the list fragment with no camera and an empty channel list.
        if (camera != null) {
            fragment.camera = camera;
            fragment.cameraList.addAll(camera.getChannelList());
        }
        replaceFragment(fragment);
    }

    @Override
    public final void onLinkSucceeded() {
        // A successful link leads straight to the unlink step, the same screen showDeviceScreen
        // opens.
        showDeviceScreen();
    }

    @Override
    public final void onContinue() {
        replaceFragment(new InstallTypeScreen());
    }

    @Override
    public final void showSettingsScreen() {
        replaceFragment(new MelroTroFragment());
    }

    @Override
    public final void showSignInScreen() {
        replaceFragment(new AddDvrFragment());
    }

    @Override
    public final void showPairingScreen() {
        replaceFragment(new InstallProgressFragment());
    }

    @Override
    public final void showWifiScreen() {
        replaceFragment(new DiscoveryFragment());
    }

    @Override
    public final void onAccessDenied() {
        replaceFragment(new WrongAccountFragment());
    }

    @Override
    public final void showLoginRequired() {
        // With notifyEnabled, a dialog asks the user to log in. Otherwise the device list opens
        // and this activity finishes, and that call still goes through the overridden finish.
        if (AccountManager.instance.notifyEnabled) {
            MessageDialogFragment.newInstanceWithFactory(
                    getString(R.string.log_in_required),
                    getString(R.string.log_in_as_subscriber),
                    3,
                    new DialogCallback(18)).show(getSupportFragmentManager(), null);
        } else {
            Intent intent = new Intent(this, ActivityDeviceList.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void showHttpError(int code) {
        CloudIdNotFoundFragment fragment = new CloudIdNotFoundFragment();
        fragment.errorCode = code;
        replaceFragment(fragment);
    }

    @Override
    public final void showScreenWithAutoRetry(boolean autoRetry) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        // Stored before the fragment is added, so the new DiscoveryFragment sees the value through
        // isAutoRetry.
        this.autoRetry = autoRetry;
        replaceFragment(fragment);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter is torn down together with the activity.
        presenter.destroy();
    }

    @Override
    public final PresenterHost getPresenterHost() {
        return presenter;
    }

    @Override
    public final HeaderBar getHeader() {
        return header;
    }

    @Override
    public final void closeScreen() {
        // Goes through the override below, so it may start a login instead of closing the screen.
        finish();
    }

    @Override
    public final void finish() {
        // In notify mode the activity is not finished here. LoginTask then opens the function
        // selection screen on success or shows an error dialog.
        if (AccountManager.instance.notifyEnabled) {
            LoginTasks.LoginTask task = new LoginTasks.LoginTask(this);
            // Passes an empty array because doInBackground ignores its parameters.
            task.execute(new String[0]);
        } else {
            super.finish();
        }
    }

    @Override
    public final void onStatusChanged(AWSIotMqttClientStatus state, Throwable throwable) {
        // Every other status, such as connecting or connected, is ignored here.
        if (state == AWSIotMqttClientStatus.ConnectionLost) {
            presenter.analytics.logEvent("iot_connection_error");
            IotShadowClient iotClient = (IotShadowClient) presenter.iotClient;
            // Clears the listener and the connected flag before disconnecting, then connects again
            // using the client's own link.
            iotClient.listener = null;
            if (iotClient.connected) {
                iotClient.connected = false;
            }
            iotClient.mqttClient.disconnect();
            // Reconnect to the same link after dropping the lost connection
            ((IotShadowClient) presenter.iotClient).connect(((IotShadowClient) presenter.iotClient).link);
        }
    }
}
