/*
 * Lists the cameras found on the local network and lets the user choose to go on to a password
 * reset for them. DnssdDiscovery reports each device through the DeviceViewContract callbacks,
 * which add it to a locked list and post a CameraListRefresher to the UI thread. A HandlerThread
 * first runs CameraPasswordRefresher and later stops the scanner. The activity closes when Wi-Fi
 * drops or the scanner reports offline. Tapping the header's right action hands the whole
 * discovered list to ActivityResetPassword, but only if at least one camera is logged in.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.camera3.CameraDevice;
import app.camera3.DeviceListAdapter;
import app.camera3.DeviceViewContract;
import app.camera3.DnssdDiscovery;
import app.header.HeaderBar;
import app.ui.handlers.CameraListRefresher;
import app.ui.handlers.CameraPasswordRefresher;
import app.ui.handlers.NoCamerasDialogRunnable;
import app.pelvilor.util.PelvilorUtils;

public class ActivityIPCameraChangePassword extends ActivityPelvilorActivity implements DeviceViewContract {
    /**
     * Name given to the HandlerThread created in onCreate.
     */
    public final String workerThreadName = "ActivityIPCameraChangePassword";

    public ListView cameraListView;
    /**
     * Backing list of the adapter, created once in onCreate; the adapter keeps this instance, so
     * it must never be reassigned.
     */
    public ArrayList<CameraDevice> displayedCameras;

    /**
     * Written by onDeviceAdded on the discovery side and read by the header click; both lock on
     * this list object.
     */
    public ArrayList<CameraDevice> discoveredCameras;

    public DeviceListAdapter cameraAdapter;

    public HandlerThread workerThread;
    public Handler workerHandler;

    public DnssdDiscovery cameraScanner;

    /**
     * Pairs the registerReceiver in onCreate with the unregisterReceiver in onDestroy, so the
     * receiver is never unregistered twice or without having been registered.
     */
    public boolean receiverRegistered = false;
    /**
     * Set by the first onDeviceAdded so only one delayed stop is ever posted; teardown also sets
     * it so no new stop is queued after the looper quits.
     */
    public boolean scanStopScheduled = false;

    // Closes the screen as soon as the device is no longer connected over Wi-Fi
    public final BroadcastReceiver connectivityReceiver2 = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast; a null active network, a disconnected one or a
            // non-Wi-Fi type all count as losing Wi-Fi.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            boolean wifiConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (!wifiConnected) {
                finish();
            }
        }
    };
 public final      AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // Any tap, at any position, only posts a fresh list refresh; the clicked row itself is not
        // read here.
        runOnUiThread(new CameraListRefresher(ActivityIPCameraChangePassword.this));
    }
};
    /**
     * Static handoff read after ActivityResetPassword starts; it is assigned the same list object
     * as discoveredCameras, not a copy.
     */
    public static ArrayList<CameraDevice> selectedCameras;

    public final HeaderBar.RightListener selectionListener = new HeaderBar.RightListener() {
        @Override
        public final void onRightClick() {
            // Held under the same lock as onDeviceAdded so the count is not taken while a device
            // is being added.
            synchronized (discoveredCameras) {
                int count = 0;
                for (int i = 0; i < discoveredCameras.size(); i++) {
                    if(discoveredCameras.get(i).loggedIn)
                    count++;
                }
                // Example: three cameras with one logged in gives count 1, and all three are
                // passed on, not just the logged-in one.
                if (count > 0) {
                    selectedCameras = discoveredCameras;
                    startActivityGuarded(new Intent(ActivityIPCameraChangePassword.this,
                            ActivityResetPassword.class)
                            .putExtra("ResetModeKey", 1), false);
                }else{
                    // Reached when the list is empty or no camera is logged in.
                    showErrorDialog(10,"",PelvilorUtils.getTranslatedString(ActivityIPCameraChangePassword.this,R.string.select_cameras));
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ipcamera_change_password);

        RelativeLayout Headerview = (RelativeLayout) findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(Headerview, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        String centerTitleText=PelvilorUtils.getTranslatedString(ActivityIPCameraChangePassword.this,R.string.select_cameras);
        headerBar.centerText.setText(centerTitleText);
        String nextString = PelvilorUtils.getTranslatedString(ActivityIPCameraChangePassword.this,R.string.next);
        TextView rightTextView = headerBar.rightSideViewText;
        if (rightTextView != null) {
            rightTextView.setText(nextString);
        }
        headerBar.rightListener = selectionListener;

        cameraListView  = (ListView)findViewById(R.id.thirdPartyDeviceList);

        discoveredCameras = new ArrayList<CameraDevice>();
        displayedCameras = new ArrayList<CameraDevice>();

        // The adapter draws from displayedCameras, not discoveredCameras; the list shown changes
        // only when a CameraListRefresher runs.
        cameraAdapter = new DeviceListAdapter(this, displayedCameras);

        cameraAdapter.viewMode = 1;
        cameraListView.setAdapter(cameraAdapter);

        cameraListView.setOnItemClickListener(itemClickListener);

        // The activity passes itself as the callback target, so discovery events arrive in the
        // overridden methods below.
        cameraScanner = new DnssdDiscovery((android.app.Activity) this, this);

        workerThread = new HandlerThread(workerThreadName);
        // The thread must be started before getLooper, or no looper exists yet to build the
        // Handler on.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        if (receiverRegistered == false) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver2, intentFilter);
        }
        cameraListView.setVisibility(View.VISIBLE);
        // This dialog stays up until onDeviceAdded sees at least one adapter row and dismisses it.
        showErrorDialog(3, "", "");
        // The first work on the background thread, queued ahead of any stop that discovery later
        // schedules.
        workerHandler.post(new CameraPasswordRefresher(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(workerHandler != null) {
            // Teardown is posted, not run here, so it happens after work already queued; quitting
            // the looper also drops a pending delayed stop.
            workerHandler.post(new Runnable() {
                @Override
                public final void run() {
                    scanStopScheduled = true;
                    cameraScanner.stop();

                    workerThread.interrupt();
                    workerThread = null;

                    workerHandler.removeCallbacks(null);
                    workerHandler.getLooper().quit();
                    workerHandler = null;
                }
            });
        }
        // Unregistered right away on the main thread, not on the worker.
        if(receiverRegistered) {
            unregisterReceiver(connectivityReceiver2);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The list is rebuilt every time the screen returns to the front.
        runOnUiThread(new CameraListRefresher(this));
    }

    @Override
    public final void onRescan() {

    }

    @Override
    public final void onServiceFound() {
    }

    @Override
    public final void onDiscoveryStopped() {

    }

    @Override
    public final void onCancel() {
        // A cancelled discovery shows the no-cameras dialog, posted to the UI thread because this
        // callback may not run there.
        runOnUiThread(new NoCamerasDialogRunnable(this));
    }


    @Override
    public final void onDeviceAdded(CameraDevice cameraDevice) {
        // This method is called from the discovery thread --> we must copy any data we need, and pass it into the UI thread

        synchronized (discoveredCameras) {
            // Relies on CameraDevice equality, so a device reported twice is stored once.
            if(!discoveredCameras.contains(cameraDevice)) {
                discoveredCameras.add(cameraDevice);
            }
        }

        runOnUiThread(new CameraListRefresher(ActivityIPCameraChangePassword.this));


        // Closes the startup dialog as soon as the adapter reports at least one row.
        if(cameraAdapter.getCount() > 0){
            dismissDialog();
        }


        if(!scanStopScheduled) {
            scanStopScheduled = true;

            // The first device found starts a single 25,000 ms timer, so scanning ends 25 seconds
            // after that device however many arrive later.
            workerHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {

                    cameraScanner.stop();
                }
            }, 25000);

        }
    }

    @Override
    public final void onDeviceRemoved(CameraDevice cameraDevice) {

    }

    @Override
    public final void onMessage(String message) {

    }

    @Override
    public final void onDeviceUpdated(CameraDevice cameraDevice) {

    }

    @Override
    public final void onOffline() {
        // Losing the network while scanning closes the screen, like the Wi-Fi receiver does.
        finish();
    }

    @Override
    public final void onWifiReady(WifiManager wifiManager) {

    }
}
