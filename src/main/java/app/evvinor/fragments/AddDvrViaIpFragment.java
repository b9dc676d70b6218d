/*
 * Form screen for adding a recorder by IP address, port, username and password. The host activity
 * must implement OnDevicesAddedListener: onAttach stores it and onDetach clears it, so the channel
 * devices built later reach the host only while the fragment is attached. onCreateView inflates
 * the form and keeps references to the four input fields and the status text. It wires the
 * continue button to ClickHandler action 0, which reads those fields and starts a
 * HikvisionConnectThread, and the info button to a ClickDispatcher with action 3.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera3.CameraDevice;
import app.core.MiscHelpers;
import app.core2.AnalyticsLogger;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ClickDispatcher;
import app.pelvilor.util.PelvilorUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

import java.util.List;

public class AddDvrViaIpFragment extends BasePresenterFragment {
    public static final int DEFAULT_INDEX;
    public final ClickDispatcher infoClickListener;
    public final ClickHandler continueClickListener;
    /**
     * Host activity cast in onAttach and null after onDetach; ChannelListCallback delivers the
     * finished channel list through it.
     */
    public OnDevicesAddedListener listener;
    /**
     * Label on the continue button. ClickHandler compares its text with the connecting string to
     * ignore taps while an attempt is running.
     */
    public TextView subscriberButtonText;
    public TextInputEditText ipAddressField;
    public TextInputEditText portField;
    public TextInputEditText usernameField;
    public TextInputEditText passwordField;

    public interface OnDevicesAddedListener {
        void onDevicesAdded(List<CameraDevice> cameradevices);
    }

    /**
     * Both listeners hold this fragment and are created once per instance, so they survive view
     * recreation and are rebound in onCreateView.
     */
    public AddDvrViaIpFragment() {
        infoClickListener = new ClickDispatcher(3, this);
        continueClickListener = new ClickHandler(0, this);
    }

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnDevicesAddedListener) context;
        } catch (ClassCastException classcastexception) {
            // Rethrows with the host's description, so a host without the interface fails at
            // attach time rather than when devices are delivered.
            throw new ClassCastException((new StringBuilder()).append(context.toString()).append(" must implement OnDevicesAddedViaIpListener").toString());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_caadd_via_ip, viewgroup, false);
        // The calls nest so each result becomes the TextView argument of the next, starting at the
        // IP label and ending with the info button, which receives infoClickListener.
        MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) view.findViewById(R.id.ipAddressTextView), view, R.id.portTextView), view, R.id.usernameTextView), view, R.id.passwordTextView), view, R.id.dvrStep1TipTextView), view, R.id.dvr_info_button).setOnClickListener(infoClickListener);
        view.findViewById(R.id.addDVRContinueButton).setOnClickListener(continueClickListener);
        subscriberButtonText = (TextView) view.findViewById(R.id.subscriberButtonText);
        ipAddressField = (TextInputEditText) view.findViewById(R.id.ipAddressEditText);
        portField = (TextInputEditText) view.findViewById(R.id.portEditText);
        usernameField = (TextInputEditText) view.findViewById(R.id.usernameEditText);
        passwordField = (TextInputEditText) view.findViewById(R.id.passwordEditText);
        // The continue button is cast to ViewGroup here, so in this layout it must be a ViewGroup.
        PelvilorUtils.applyThemeTint((ViewGroup) view.findViewById(R.id.addDVRContinueButton), 0);
        AnalyticsLogger.logPageView("add_ca_add_ip_v");
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so results arriving after detach do not reach a host that has gone.
        listener = null;
    }
}
