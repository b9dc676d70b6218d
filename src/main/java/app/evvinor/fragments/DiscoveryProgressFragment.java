/*
 * Fragment that shows the fragment_cadiscovery layout while a DNS-SD scan collects cameras for a
 * fixed time. Each onResume posts a ProgressUpdateRunnable to the UI thread, creates a fresh
 * device map, DiscoveryReporter and DnssdDiscovery scanner, starts the scan and schedules
 * TaskRunnable(9, this) on the main looper 10 seconds later; onPause stops the scanner. Found
 * devices go into discoveredCameras, and the remaining scanner callbacks only feed the reporter.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera3.CameraDevice;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryReporter;
import app.camera3.DnssdDiscovery;
import app.device.tasks.TaskRunnable;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ProgressUpdateRunnable;
import app.util.TextHelpers;

public class DiscoveryProgressFragment extends BasePresenterFragment implements DeviceViewContract {
    public static final int defaultMode = 0;
    /**
     * Results receiver for the host; non-null only between onAttach and onDetach.
     */
    public DiscoveryListener discoveryListener;
    /**
     * Created anew on each resume, so devices from an earlier scan do not carry over.
     */
    public HashMap discoveredCameras;
    public DnssdDiscovery networkScanner;
    public DiscoveryReporter discoveryHelper;


    public final void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not a DiscoveryListener fails attach with a ClassCastException.
        try {
            this.discoveryListener = (DiscoveryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(TextHelpers.describe(context, new StringBuilder(), " must implement OnDiscoveryCompleteListener"));
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cadiscovery, container, false);
        return rootView;
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onDetach() {
        super.onDetach();
        this.discoveryListener = null;
    }

    public final void onPause() {
        super.onPause();
        // Stops the scanner created by the last onResume; a later resume builds a new one rather
        // than restarting this instance.
        this.networkScanner.stop();
    }

    @Override
    public final void onDeviceAdded(CameraDevice cameraDevice) {
        // Keyed by hostAddress, so repeated reports for one host keep only the latest device.
        this.discoveredCameras.put(cameraDevice.hostAddress, cameraDevice);
    }

    @Override
    public final void onWifiReady(WifiManager wifiManager) {
        // Reporter failures are caught and dropped here and in the callbacks below, so a reporting
        // error never reaches the scanner.
        try {
            this.discoveryHelper.reportWifiDetails(wifiManager);
        } catch (Exception e) {
            e.toString();
        }

    }

    public final void onResume() {
        super.onResume();
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new ProgressUpdateRunnable(this, 0, 0));
        }

        // Map, reporter and scanner are replaced before start so the new scanner's callbacks write
        // into the fresh map.
        this.discoveredCameras = new HashMap();
        this.discoveryHelper = new DiscoveryReporter((BaseActivity) this.getActivity());
        this.networkScanner = new DnssdDiscovery(this.getActivity(), this);
        // Right after the scan starts, a new main-looper Handler is set to run TaskRunnable(9,
        // this) 10000 ms later, one such post per resume.
        this.networkScanner.start();
        (new Handler(Looper.getMainLooper())).postDelayed(new TaskRunnable(9, this), 10000L);
    }

    @Override
    public final void onDeviceUpdated(CameraDevice cameraDevice) {
        try {
            this.discoveryHelper.reportServiceResolvedCa(cameraDevice);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onMessage(String lastError) {
        try {
            this.discoveryHelper.reportConnectionError(lastError, this.networkScanner.getDevices());
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onRescan() {
        try {
            this.discoveryHelper.reportStart();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onServiceFound() {
        // Counts the service in the reporter's total only.
        try {
            this.discoveryHelper.total++;
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onCancel() {
        try {
            this.discoveryHelper.reportComplete(this.networkScanner.getDevices());
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onDeviceRemoved(CameraDevice cameraDevice) {
        try {
            this.discoveryHelper.reportServiceResolved(cameraDevice);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onDiscoveryStopped() {
        try {
            this.discoveryHelper.reportStop(this.networkScanner.getDevices());
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The scan time is over: the progress dialog shown on resume is closed.
     */
    public final void finishDiscovery() {
        runOnUi();
    }

    public interface DiscoveryListener {
        void onCamerasFound(ArrayList discoveredCameras);

        void onNothingFound();
    }
}
