package app.evvinor.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.core2.AnalyticsLogger;
import app.core.MiscHelpers;
import app.camera3.CameraDevice;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryReporter;
import app.camera3.DnssdDiscovery;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ClickDispatcher;
import app.pelvilor.util.PelvilorUtils;

/**
 * Screen for entering a cloud id while scanning the local network for cloud adapters; discovery
 * callbacks come in through DeviceViewContract and are passed to the DiscoveryReporter.
 */
public class MelroTroFragment extends BasePresenterFragment implements DeviceViewContract {

    // listener for notifying activity that the cloud id entry is done
    public CloudIdDoneListener cloudIdDoneListener;
    public DiscoveryProgressFragment.DiscoveryListener discoveryCompleteListener;
    public MelroTroListener melroTroListener;

    // click handler for the continue button
    public final ClickDispatcher continueClickListener = new ClickDispatcher(4, this);
    // click handler for found cloud adapters
    public final ClickHandler adaptersFoundClickListener = new ClickHandler(3, this);

    // our cloud id
    public String cloudId;
    // our cloud adapter scanner
    public DnssdDiscovery adapterScanner;
    // map of the adapters
    public HashMap discoveredAdapters;
    // text view that displays # of adapters
    public TextView adaptersFoundText;
    // discovery logger
    public DiscoveryReporter discoverer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // One try covers both casts, so the message names MelroTroListener even when the
        // CloudIdDoneListener cast is the one that fails.
        try {
            // activity must implement these listeners
            melroTroListener = (MelroTroListener) context;
            cloudIdDoneListener = (CloudIdDoneListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement MelroTroListener");
        }
        try {
            discoveryCompleteListener = (DiscoveryProgressFragment.DiscoveryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement OnDiscoveryCompleteListener");
        }
        // The map, reporter and scanner are made on every attach, so the adapter count starts over
        // for each new host activity.
        discoveredAdapters = new HashMap<>();
        discoverer = new DiscoveryReporter((BaseActivity) getActivity(), "ca_discovery");
        adapterScanner = new DnssdDiscovery(getActivity(), this);
        // The scanner mode is set before scanning starts in onResume.
        adapterScanner.mode = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_caenter_cloud_id, container, false);

        // text view that displays how many cloud adapters were found
        adaptersFoundText = (TextView)aView.findViewById(R.id.cloudAdaptersFound);
        // set up click listener for adapters found
        adaptersFoundText.setOnClickListener(adaptersFoundClickListener);

        // text for instructions
        TextView enterCaTextView = (TextView) aView.findViewById(R.id.melroTroText);

        // set up edit text field
        EditText editCloudId = (EditText) MiscHelpers.applyTypefaceAndFind(2, enterCaTextView, aView, R.id.melroTro);
        // The edit field first gets typeface 2 from the chain, then this overrides it with
        // typeface 1.
        editCloudId.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        ((EditText)aView.findViewById(R.id.melroTro)).setText(cloudId);

        // add continue button text and listener
        TextView continueText = (TextView) aView.findViewById(R.id.continueButtonText);
        MiscHelpers.applyTypefaceAndFind(1, continueText, aView, R.id.continueButtonHolder)
                .setOnClickListener(continueClickListener);
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.continueButtonHolder), 0);

        // log screen view
        AnalyticsLogger.logPageView("add_ca_step1_v");

        return aView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners are cleared on this lifecycle step; cloudIdDoneListener is left set.
        discoveryCompleteListener = null;
        melroTroListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop scanning for cloud adapters
        adapterScanner.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start scanning for devices
        discoveredAdapters.clear();
        adapterScanner.start();

        // The label and the activity count both go back to zero, keeping them in step with the
        // cleared map.
        adaptersFoundText.setText(PelvilorUtils.getTranslatedString(getActivity(), R.string.cloud_adapters_found) + ": 0");
        // reset the adapter count in the activity
        getInstallationActivity().cloudAdapterCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface MelroTroListener {
        /**
         * Called with the entered cloud id
         */
        void onCloudIdEntered(String cloudId);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CloudIdDoneListener {
        void onCloudIdEntryRequested();
    }

    @Override
    public void onDeviceAdded(final CameraDevice device) {
        // Discovery reports arrive off the UI thread; the map and views are updated on the UI
        // thread so they are changed from one thread only.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // add to our set
                discoveredAdapters.put(device.hostAddress, device);
                adaptersFoundText.setText(PelvilorUtils.getTranslatedString(getActivity(), R.string.cloud_adapters_found) + ": " + discoveredAdapters.size());
                // update activity with the number of adapters found
                ((CAInstallationActivity) getActivity()).cloudAdapterCount = discoveredAdapters.size();
            }
        });
    }

    @Override
    public void onDeviceRemoved(CameraDevice adapter) {
        // Reporting is best effort: any exception is caught and dropped so logging never disrupts
        // discovery.
        try {
            discoverer.reportServiceResolved(adapter);

        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onDeviceUpdated(CameraDevice adapter) {
        try {
            discoverer.reportServiceResolvedCa(adapter);

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onDiscoveryStopped() {
        try {
            discoverer.reportStop(adapterScanner.getDevices());

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public void onRescan() {
        try {
            discoverer.reportStart();

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onWifiReady(WifiManager manager) {
        try {
            discoverer.reportWifiDetails(manager);

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onMessage(String submittedCloudId) {
        try {
            discoverer.reportConnectionError(submittedCloudId, adapterScanner.getDevices());

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onCancel() {
        try {
            discoverer.reportComplete(adapterScanner.getDevices());

        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onServiceFound() {
        try {
            // Raises the reporter's running total by one for each call.
            discoverer.total++;

        } catch (Exception e) {
            e.toString();
        }

    }
}
