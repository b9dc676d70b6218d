/*
 * Form screen for adding an ONVIF device by IP address, username and password, with the continue
 * button bound to a ButtonClickHandler with action 2. OnvifDiscoverThread and OnvifLoginCallback
 * both take this fragment, and on a successful login the callback hands deviceCallback to a
 * DeviceSyncManager. deviceCallback ignores every event except onDeviceAdded, which marks the
 * device as an enabled, upgraded camera that asks for login and passes it to the host's
 * OnOnvifDeviceAddedListener. The host is bound in onAttach and cleared in onDetach.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera3.CameraDevice;
import app.camera3.DeviceViewContract;
import app.core.MiscHelpers;
import app.core2.AnalyticsLogger;
import app.onvif.OnvifCamera;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ButtonClickHandler;
import app.pelvilor.util.PelvilorUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

public class AddOnvifViaIpFragment extends BasePresenterFragment {

    public static final int DEFAULT_INDEX;
    public final ButtonClickHandler continueClickListener;

    public TextView subscriberButtonText;
    public TextInputEditText ipAddressField;
    public TextInputEditText usernameField;
    public TextInputEditText passwordField;
    /**
     * Given to the DeviceSyncManager that OnvifLoginCallback creates on success; only
     * onDeviceAdded does any work.
     */
    public final DeviceViewContract deviceCallback;
    /**
     * Host activity set in onAttach and null after onDetach; deviceCallback copies it into a local
     * before the null check.
     */
    public OnOnvifDeviceAddedListener listener;

    public interface OnOnvifDeviceAddedListener {

        public abstract void onDeviceAdded(OnvifCamera onvifcamera);
    }

    public AddOnvifViaIpFragment() {
        continueClickListener = new ButtonClickHandler(2, this);
        deviceCallback = new DeviceViewContract() {

            @Override
            public void onDiscoveryStopped() {
            }

            @Override
            public void onRescan() {
            }

            @Override
            public void onMessage(String s) {
            }

            @Override
            public void onDeviceAdded(CameraDevice device) {
                // Any CameraDevice other than an OnvifCamera makes this cast throw
                // ClassCastException; OnvifLoginCallback hands the manager the OnvifCamera it
                // probed.
                OnvifCamera onvifCamera = (OnvifCamera)device;
                // promptLogin turns back on here, whereas OnvifDiscoverThread turned it off before
                // probing.
                onvifCamera.upgraded = true;
                onvifCamera.enabled = true;
                // A fixed thumbnail URI replaces any image the device reported.
                onvifCamera.imageUri = "https://botw-pd.s3.amazonaws.com/styles/logo-thumbnail/s3/112012/onvif-converted.png?itok=yqR6_a6G";
                onvifCamera.promptLogin = true;
                // listener is cleared in onDetach, so a device added after detach has no host
                // to receive it and is not passed on.
                OnOnvifDeviceAddedListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onDeviceAdded(onvifCamera);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWifiReady(WifiManager wifimanager) {
            }

            @Override
            public void onDeviceRemoved(CameraDevice device) {
            }

            @Override
            public void onDeviceUpdated(CameraDevice device) {
            }

            @Override
            public void onServiceFound() {
            }
        };
    }

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnOnvifDeviceAddedListener)context;
        }
        catch (ClassCastException classcastexception) {
            // Rethrows with the host's description so a host lacking the interface fails at attach
            // time.
            throw new ClassCastException((new StringBuilder()).append(context.toString()).append(" must implement OnOnvifDeviceAddedViaIpListener").toString());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_ca_add_onvif_via_ip, viewgroup, false);
        // Nested calls pass each result on as the next TextView, from the IP label through the
        // username and password labels to the continue button, which receives
        // continueClickListener.
        MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView)view.findViewById(R.id.ipAddressTextView), view, R.id.usernameTextView), view, R.id.passwordTextView), view, R.id.addDVRContinueButton).setOnClickListener(continueClickListener);
        subscriberButtonText = (TextView)view.findViewById(R.id.subscriberButtonText);
        ipAddressField = (TextInputEditText)view.findViewById(R.id.ipAddressEditText);
        usernameField = (TextInputEditText)view.findViewById(R.id.usernameEditText);
        passwordField = (TextInputEditText)view.findViewById(R.id.passwordEditText);
        // The continue button is cast to ViewGroup for tinting, so in this layout it must be one.
        PelvilorUtils.applyThemeTint((ViewGroup)view.findViewById(R.id.addDVRContinueButton), 0);
        AnalyticsLogger.logPageView("add_ca_add_ip_v");
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }
}
