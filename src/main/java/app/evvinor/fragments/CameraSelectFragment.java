package app.evvinor.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.adapter.DeviceViewHolder;
import app.cameralist.CameraListAdapter2;
import listeners.DeviceMapProvider;
import listeners.HeaderProvider;
import app.login.ImmediateCallback;
import app.camera3.CameraDevice;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryBase;
import app.camera3.DiscoveryReporter;
import app.camera3.DnssdDiscovery;
import app.onvif.DeviceScanner;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.device.tasks.DownloadSuccessCallback;
import app.device.tasks.SwitchTask;
import app.core.ShareErrorCallback;
import app.tasks.DialogUpdateTask;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ProgressUpdateRunnable;
import app.ui.handlers.UiUpdateTask;
import app.core2.AnalyticsLogger;

/**
 * Fragment for picking which discovered cameras to add. The host context must implement
 * HeaderProvider, OnCamerasSelectedListener and DeviceSource, or attaching fails with a
 * ClassCastException.
 */
public class CameraSelectFragment extends BasePresenterFragment implements DeviceViewContract, CameraListAdapter2.OnDataChangedListener, DeviceViewHolder.DeviceActions {

    public static final int DEFAULT_FLAG = 0;

    public OnCamerasSelectedListener selectionListener;

    // Our connection to a discovered list of devices
    public DeviceMapProvider deviceSource;

    // Our internal list of devices
    public CameraListAdapter2 cameraAdapter;

    public boolean initialized = false;

    // Swipe layout
    public SwipeRefreshLayout swipeRefresh;

    public DiscoveryBase scanner;

    /**
     * When true, onDeviceFound drops any device that is not on the same cloud adapter's network.
     */
    public boolean restrictToNetwork = false; // set to true to only display devices on same network

    /**
     * These hold the username and password2 from the last successful probe. enable() uses them to
     * prefill the next camera, and a failed probe clears savedHost.
     */
    public String savedAddress, savedHost;

    public boolean useAlternateScanner = false; // true = DeviceScanner, false = DnssdDiscovery

    public boolean warnDynamicIp = true; // warn about enabling streaming on cameras which may change IPs

    public HeaderBar headerView;

    /* Header "right" / forward listener - validates that at least one camera is selected
     * and passes the selection on.
     */
    public final HeaderBar.RightListener nextClickListener = new HeaderBar.RightListener() {
        // The checks run in a fixed order: probes still running, then cameras still rebooting,
        // then the DHCP warning, then at least one selected, then every same-network camera
        // selected. Each blocking check returns early, so only one dialog shows per click.
        @Override
        public void onRightClick() {

            // check if any cameras are still being probed/updated
            boolean noReady = false;
            for (CameraDevice device : cameraAdapter.items) {
                if (device.needsUpdate) {
                    noReady = true;
                    break;
                }
            }
            // While any probe is still in flight the click is ignored without a dialog, so the
            // selection cannot move on with a half-probed device.
            if (noReady) {
                return;
            }

            boolean stillRebooting = false;
            for (CameraDevice device : cameraAdapter.getSelectedItems()) {
                if (device.installRequested && device.rebooting) {
                    stillRebooting = true;
                    break;
                }
            }
            if (stillRebooting) {
                openRequest(PelvilorUtils.getTranslatedString(getContext(), R.string.warning),
                        "Your selected cameras aren't ready yet.",
                        3,
                        new ShareErrorCallback(19));
                return;
            }

            // The DHCP warning shows only once per click attempt. warnDynamicIp is set back to
            // true below, so it stays armed for the next click unless it is cleared elsewhere
            // first.
            if (warnDynamicIp) {
                // check if any cameras which we're enabling use DHCP and will therefore break streaming
                boolean usesDhcp = false;
                for (CameraDevice device : cameraAdapter.getSelectedItems()) {
                    if (device.installRequested && device.isUnsupported()) {
                        usesDhcp = true;
                        break;
                    }
                }
                if (usesDhcp) {
                    openRequest(PelvilorUtils.getTranslatedString(getContext(), R.string.warning),
                            PelvilorUtils.getTranslatedString(getContext(), R.string.dynamic_ipv4_may_change),
                            4,
                            new DownloadSuccessCallback(16, CameraSelectFragment.this));
                    return;
                }
            }
            // warnDynamicIp is reset to true here, so a cleared flag bypasses the DHCP warning for
            // exactly one click.
            warnDynamicIp = true;

            AnalyticsLogger.logButtonClick("add_ca_step2_next_b");

            if (cameraAdapter.countFiltered() > 0) {

                // check that all cameras on the same network were selected

                boolean allFound = true;

                ArrayList<CameraDevice> enabledDevices = cameraAdapter.getSelectedItems();

                // Selection is all-or-nothing per network. Every device on the same cloud adapter
                // must have an enabled device with a matching IP, compared as a string.
                for (CameraDevice device : cameraAdapter.items) {

                    // ignore cameras on other networks
                    if (!device.isSameCloudDevice(getInstallationActivity().selectedAdapter)) {
                        continue;
                    }

                    boolean found = false;

                    for (CameraDevice enabledDevice : enabledDevices) {

                        // if IP matches we found this camera
                        if (device.ipAddress.contentEquals(enabledDevice.ipAddress)) {
                            found = true;
                            break;
                        }
                    }
                    // if camera is not enabled and on this network, we shouldn't proceed
                    if (!found) {
                        allFound = false;
                        break;
                    }
                }

                if (!allFound) {
                    // Requests activity to open an alert dialog with the given text
                    openRequest(PelvilorUtils.getTranslatedString(getActivity(), R.string.check_camera_selection),
                            PelvilorUtils.getTranslatedString(getActivity(), R.string.havent_selected_all_cameras),
                            4,
                            new SwitchTask(12, CameraSelectFragment.this));
                } else {
                    // move to next fragment if we found all cameras belonging to this network
                    selectionListener.onCamerasSelected(cameraAdapter.getSelectedItems());
                    // The forward button is hidden once the selection is handed on, so a second
                    // tap cannot submit it twice.
                    headerView.rightButtonHolder.setVisibility(View.INVISIBLE);
                }

            } else {
                AnalyticsLogger.logPopupView("add_ca_step2_select_1_cam_p");

                getInstallationActivity().sendEvent("no_cameras_selected", null, null);

                // Requests activity to open an alert dialog with the given text
                openRequest("",
                        getStringSafe(R.string.please_select_one_camera),
                        3,
                        new ShareErrorCallback(20));
            }
        }
    };

    public interface OnCamerasSelectedListener {
        void onCamerasSelected(ArrayList<CameraDevice> devices);
        void onCamerasUpdated(ArrayList<CameraDevice> devices);
    }

    // Called when the fragment is attached to the Activity
    @Override
    public void onAttach(Context context) {
        // onAttach runs on attach. All three casts happen here, so later code may assume the three
        // fields are non-null until onDetach clears them.
        super.onAttach(context);

        try {
            headerView = ((HeaderProvider) context).getHeader();
            String headerText = PelvilorUtils.getTranslatedString(getContext(), R.string.select_cameras);
            headerView.setCenterText(headerText);
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement CAActivityHeaderInterface");
        }

        // Try to assign the Activity as the selection listener. If the Activity cannot be
        // cast as a listener, throw an exception
        try {
            selectionListener = (OnCamerasSelectedListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement OnCamerasSelectedListener");
        }

        // set deviceSource to Activity and cast as Listener class
        try {
            deviceSource = (DeviceMapProvider)context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement CADevicesAddedViaIpInterface");
        }
    }

    public Handler handler;

    // Called at the creation of the Fragment and before onCreateView

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs on create. It builds the adapter, seeds it from devices already known to the
        // source and from manual "IPC" entries not already present, and then starts discovery.
        super.onCreate(savedInstanceState);

        // handler on the main thread
        handler = new Handler(Looper.getMainLooper());

        // Setup a new [empty] internal device list
        cameraAdapter = new CameraListAdapter2(getInstallationActivity().selectedAdapter, this, this,false);

        // add the devices already known to the deviceSource
        Map<String, CameraDevice> devices = deviceSource.getDeviceMap();

        for (String key: devices.keySet()) {
            if (!cameraAdapter.items.contains(devices.get(key))) {
                // The lock on the adapter is taken only around addDevice. The contains check just
                // above runs without it.
                synchronized (cameraAdapter) {
                    cameraAdapter.addDevice(devices.get(key));
                }
            }
        }

        // check if there are manually entered Cloud Adapters
        if (getInstallationActivity().adapters != null && !getInstallationActivity().adapters.isEmpty()) {
            for (CameraDevice device : getInstallationActivity().adapters) {
                if ("IPC".equals(device.deviceType) && !cameraAdapter.items.contains(device)) {
                    cameraAdapter.insertDevice(device);
                }
            }
        }

        startDiscovery();
    }

    /**
     * Starts a new discovery run
     */
    public void startDiscovery() {

        // Each run first clears the pull-to-refresh spinner and resets progress to 0. It also
        // replaces the scanner and the DiscoveryReporter, so callbacks report into the current run
        // only.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new ProgressUpdateRunnable(this, 0, 0));
        }

        // Create a new instance of DiscoveryReporter for post-discovery analysis
        discovery = new DiscoveryReporter((BaseActivity)getActivity(),"ca_camera_discovery");

        // Start the device scanner
        if (useAlternateScanner) {
            scanner = new DeviceScanner(this);
        }
        else {
            scanner = new DnssdDiscovery((Activity) getInstallationActivity(), this);
        }
        // The scanner is put into secondary mode before start(), so the mode is in effect from the
        // very first result.
        scanner.enableSecondaryMode();

        scanner.start();

        // schedule a follow-up after 60 seconds
        handler.postDelayed(new DialogUpdateTask(8, this), 60000);
    }

    // Creates/displays the view on the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View V = inflater.inflate(R.layout.fragment_caselect_cameras, container, false);

        // Create a new recyclerview linear layout manager for the deviceList
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Create a new recyclerview divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        // Attach the layout manager to the camera list
        ((RecyclerView) V.findViewById(R.id.cameraList)).setLayoutManager(layoutManager);

        // Assign the device adapter to the camera list
        ((RecyclerView) V.findViewById(R.id.cameraList)).setAdapter(cameraAdapter);

        // Assign the divider to the camera list
        ((RecyclerView) V.findViewById(R.id.cameraList)).addItemDecoration(dividerItemDecoration, -1);

        // Swipe to refresh

        swipeRefresh = V.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh first stops the old scanner. It then empties the adapter, the
                        // source's map and the manual list, so devices from the previous run do
                        // not survive into the new one.
                        scanner.stop();

                        // clear listings
                        initialized = false;
                        cameraAdapter.items.clear();
                        if (deviceSource.getDeviceMap() != null) {
                            deviceSource.getDeviceMap().clear();
                        }
                        if (getInstallationActivity().adapters != null) {
                            getInstallationActivity().adapters.clear();
                        }

                        startDiscovery();
                    }
                }
        );

        headerView.rightButtonHolder.setVisibility(View.VISIBLE);
        String nextText = PelvilorUtils.getTranslatedString(getContext(), R.string.next);
        TextView rightTextView = headerView.rightSideViewText;
        if (rightTextView != null) {
            rightTextView.setText(nextText);
        }
        headerView.rightListener = nextClickListener;

        AnalyticsLogger.logPageView("add_ca_step2_v");

        return V;
    }

    // Called when ListView data is updated
    @Override
    public void notifyChanged() {
        // Discovery callbacks can arrive after detach. With no activity there is no UI thread to
        // post to, so the update is skipped.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new DialogUpdateTask(6, this));
    }

    @Override
    public void onDetach() {
        // onDetach runs when the fragment is detached. It restores the header title and hides the forward
        // button, then clears the listener, header and source, so nothing below may use them after
        // this.
        headerView.setCenterText(PelvilorUtils.getTranslatedString(getContext(), R.string.install_cloud_adapter));
        super.onDetach();

        headerView.rightButtonHolder.setVisibility(View.GONE);
        headerView.rightButtonHolder.setOnClickListener(null);

        // unset listener and resources
        selectionListener = null;
        headerView = null;
        deviceSource = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Called when discovery finds a device
    @Override
    public void onDeviceAdded(CameraDevice deviceToCheck) {

        // only add cameras on same/connected network
        if (restrictToNetwork) {
            if (deviceToCheck.isSameCloudDevice(getInstallationActivity().selectedAdapter)) {
                // Cache the device
                cameraAdapter.addOrReplace(deviceToCheck);
            }
        } else {
            // Cache the device
            cameraAdapter.addOrReplace(deviceToCheck);
        }

        // runOnUi() runs only on the first device found in each discovery run.
        if (!initialized) {
            initialized = true;
            runOnUi();
        }
    }

    @Override
    public void onDeviceUpdated(CameraDevice device) {
        // Reporting is best-effort. Any exception from the reporter is swallowed so that analytics
        // cannot break discovery; the same applies to the other discovery callbacks.
        try { discovery.reportServiceResolvedCa(device);
        } catch(Exception e) { e.toString(); }
    }

    /**
     * Enabling a camera probes it with credentials. On success the camera is configured through
     * DeviceConfigCallback, and it shows as rebooting until that callback finishes.
     */
    @Override
    public void enable(CameraDevice device) {

        // update UI
        device.needsUpdate = true;

        // Check if camera channel limit is reached
        if (cameraAdapter.countFiltered() > 100) {

            showMessage(1, PelvilorUtils.getTranslatedString(getContext(), R.string.device_limit_reached), PelvilorUtils.getTranslatedString(getContext(), R.string.cloud_adapter_channel_limit_reached));

            AnalyticsLogger.logPopupView("add_ca_step2_channel_limit_reached_p");

            device.installRequested = false;
            device.needsUpdate = false;
            refreshDeviceList();
            return;
        }

        device.resetUsername();

        // reuse credentials from last time
        if (device.username.isEmpty() && savedAddress != null) {
            device.username = savedAddress;
        }
        if (savedHost != null && device.password == null) {
            device.password = savedHost;
        }

        device.probeDevice((BaseActivity) getActivity(), new ImmediateCallback() {

            @Override
            public void onResult(boolean success, boolean installFinished, JSONObject params) {

                if (success) {

                    // keep track of username and password from last successful login
                    savedAddress = device.username;
                    savedHost = device.password;

                    // These must be set before refreshDeviceList so the list and the listener see
                    // the camera as enabled and no longer pending.
                    device.installRequested = true;
                    device.needsUpdate = false;

                    device.applyDeviceInfo(params);

                    // show 'rebooting' status
                    device.rebooting = true;
                    // update UI
                    refreshDeviceList();

                    // tell the camera to update
                    device.install(getInstallationActivity(), new DeviceConfigCallback(CameraSelectFragment.this, device));
                } else {
                    // reset the saved password
                    savedHost = null;

                    device.installRequested = false;
                    device.needsUpdate = false;

                    // password2 is cleared on failure so that the next attempt can take savedHost
                    // or new input.
                    device.password = null;

                    refreshDeviceList();
                }
            }

            @Override
            public void onProbeStarted() {
                refreshDeviceList();
            }

            @Override
            public void onCancelled() {
                // reset the device so it can be enabled again
                device.installRequested = false;
                device.needsUpdate = false;

                device.password = null;

                refreshDeviceList();
            }
        });
    }

    @Override
    public void disable(CameraDevice device) {
        // Disabling clears all four state flags, so a disabled camera neither blocks the forward
        // button nor counts as installed.
        device.installRequested = false;
        device.needsUpdate = false;

        device.installFinished = false;
        device.rebooting = false;

        refreshDeviceList();
    }

    @Override
    public void select(CameraDevice device) {
    }

    @Override
    public void openSettings(CameraDevice device) {
    }

    public DiscoveryReporter discovery;

    @Override
    public void onRescan() {
        try { discovery.reportStart();
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onServiceFound() {
        try { discovery.total++;
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onDeviceRemoved(CameraDevice device) {
        try { discovery.reportServiceResolved(device);
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onCancel() {
        try { discovery.reportComplete(scanner.getDevices());
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onWifiReady(WifiManager wm) {
        try { discovery.reportWifiDetails(wm);
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onMessage(String message) {
        try { discovery.reportConnectionError(message, scanner.getDevices());
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onDiscoveryStopped() {
        try { discovery.reportStop(scanner.getDevices());
        } catch(Exception e) { e.toString(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All pending handler work is cancelled before stopping the scanner, so the 60 s follow-up
        // cannot run on a stopped fragment.
        handler.removeCallbacksAndMessages(null);
        scanner.stop();
    }

    public void refreshDeviceList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UiUpdateTask(4, this));
            // The listener is told about the enabled set on every refresh, but only while
            // attached. It is called on the current thread, not the UI thread.
            selectionListener.onCamerasUpdated(cameraAdapter.getSelectedItems());
        }
    }
}
