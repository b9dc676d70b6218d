/*
 * Fragment that lists cameras found by a DNS-SD scan and hands a tapped camera to the host.
 * onAttach requires the host to implement both CameraSelectionListener and
 * DiscoveryProgressFragment.DiscoveryListener, and creates the device map, a DiscoveryReporter
 * tagged "ca_discovery" and the DnssdDiscovery scanner. The scan runs between onResume, which
 * clears the map first, and onPause. The scanner calls back through DeviceViewContract:
 * onDeviceAdded updates the shown list, while the other callbacks only forward counts and events
 * to the reporter.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.DiscoveredCameraAdapter;
import app.camera3.CameraDevice;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryReporter;
import app.camera3.DnssdDiscovery;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.util.TextHelpers;

public class DiscoveryFragment extends BasePresenterFragment implements DeviceViewContract {

    /**
     * Same list instance the adapter was given in onCreateView; it is refilled in place rather
     * than replaced so the adapter keeps seeing the current items.
     */
    public ArrayList foundCameras;
    public DiscoveredCameraAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Host address to device; keying by hostAddress means a second report for the same host
     * replaces the first instead of adding a row.
     */
    public HashMap cameraMap;
    public CameraDevice selectedCamera;
    public DnssdDiscovery networkScanner;
    public DiscoveryReporter discoveryHelper;
    public CameraSelectionListener melroTroListener;
    public DiscoveryProgressFragment.DiscoveryListener discoveryListener;

    @Override
    public final void onDeviceAdded(CameraDevice cameraDevice) {
        this.getActivity().runOnUiThread(new Runnable() {
            public final void run() {
                // Runs on the UI thread so the map, the list and the adapter notification change
                // together where RecyclerView expects them. The list is rebuilt from the map
                // values, whose HashMap order is unspecified, so rows can move between updates.
                DiscoveryFragment.this.cameraMap.put(cameraDevice.hostAddress, cameraDevice);
                DiscoveryFragment.this.foundCameras.clear();
                DiscoveryFragment.this.foundCameras.addAll(new ArrayList(DiscoveryFragment.this.cameraMap.values()));
                DiscoveryFragment.this.adapter.notifyDataSetChanged();
            }
        });

    }

    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.melroTroListener = (DiscoveryFragment.CameraSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(TextHelpers.describe(context, new StringBuilder(), " must implement MelroTroListener"));
        }

        try {
            this.discoveryListener = (DiscoveryProgressFragment.DiscoveryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(TextHelpers.describe(context, new StringBuilder(), " must implement OnDiscoveryCompleteListener"));
        }

        this.cameraMap = new HashMap();
        this.discoveryHelper = new DiscoveryReporter((BaseActivity) this.getActivity(), "ca_discovery");
        this.networkScanner = new DnssdDiscovery(this.getActivity(), this);
        // Scanner and reporter exist from attach onward, before onResume starts the scan.
        this.networkScanner.mode = 0;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cadns, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.findViewById(R.id.header).setVisibility(View.GONE);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.dnsRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.requireContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.foundCameras = new ArrayList();
        // selectedCamera is handed to the adapter as it stands at view creation.
        this.adapter = new DiscoveredCameraAdapter(this.selectedCamera, this.foundCameras);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnItemTouchListener(new com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener(this.getActivity().getBaseContext(), this.recyclerView, new com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener.ItemClickListener() {
            public final void onItemClick(View view, int position) {
                // A tap is forwarded only while selectedCamera is null; position indexes
                // foundCameras, the list the adapter shows.
                if (DiscoveryFragment.this.selectedCamera == null) {
                    CameraDevice cameraDevice = (CameraDevice) DiscoveryFragment.this.foundCameras.get(position);
                    melroTroListener.onCameraSelected(cameraDevice);
                }
            }

            public final void onItemTouchUp(View view) {
            }

            public final void onItemTouchDown(View view) {
            }

            public final void onItemLongPress(View view, int position) {
            }
        }));

        return rootView;
    }

    public final void onDestroy() {
        super.onDestroy();
    }

    public final void onDetach() {
        super.onDetach();
    }

    public final void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume, so the scan runs only while the fragment
        // is resumed.
        this.networkScanner.stop();
    }

    @Override
    public final void onWifiReady(WifiManager wifiManager) {
        // The toString result is discarded; any reporter exception here and in the callbacks below
        // is caught and dropped, so reporting cannot break the scanner's callbacks.
        try {
            this.discoveryHelper.reportWifiDetails(wifiManager);
        } catch (Exception e) {
            e.toString();
        }
    }

    public final void onResume() {
        super.onResume();
        // Clearing before start means each resume collects only devices seen in the new scan,
        // though foundCameras keeps its rows until the next onDeviceAdded rebuilds it.
        this.cameraMap.clear();
        this.networkScanner.start();
    }

    public final void onStart() {
        super.onStart();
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
            // Error reports include the scanner's current device list.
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
        try {
            // Each found service only bumps the reporter's total counter.
            this.discoveryHelper.total++;
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onCancel() {
        try {
            // Completion and stop reports both pass the scanner's current devices.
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

    public interface CameraSelectionListener {
        void onCameraSelected(CameraDevice device);
    }
}
