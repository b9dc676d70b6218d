/*
 * Offers four install types for the selected adapter, one button each, to a host activity that
 * implements OnFragmentInteractionListener. onAttach checks and binds that host, and onCreateView
 * labels the screen with the selected adapter's name. It then wires each button to its final click
 * listener field and sends an "adapter_ready" event. onDetach clears the host reference.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.MultiActionClickListener;
import app.pelvilor.util.PelvilorUtils;

public class InstallTypeFragment extends BasePresenterFragment {

    public OnFragmentInteractionListener listener;

    /**
     * Android recreates fragments through a public no-argument constructor, so setup must stay out
     * of it.
     */
    public InstallTypeFragment() {}

    public final ButtonClickHandler recorderClickListener = new ButtonClickHandler(4, this);
    /**
     * Named in full because the imported app.ui.handlers.ClickDispatcher, used for the IP button
     * below, is a different class with the same simple name.
     */
    public final app.evvinor.fragments.ClickDispatcher noRecorderClickListener = new app.evvinor.fragments.ClickDispatcher(2, this);
    public final MultiActionClickListener onvifClickListener = new MultiActionClickListener(5, this);
    public final ClickDispatcher onvifViaIpClickListener = new ClickDispatcher(5, this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking instanceof first turns a wrong host into a RuntimeException with a readable
        // message instead of a bare ClassCastException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_evvinor_type, container, false);

        // set type faces on the texts
        ((TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) MiscHelpers.applyTypefaceAndFind(0, (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) aView.findViewById(R.id.ca_test), aView, R.id.installTypeText), aView, R.id.RecorderText), aView, R.id.noRecorderText), aView, R.id.onvifText), aView, R.id.onvifViaIpText))
                .setTypeface(PelvilorUtils.getTypefaceByIndex(1));

        // The label is the translated cloud adapter text, a line break, then the adapter name in
        // parentheses with spaces around it, so a name Hub ends the text with "\n (Hub) ".
        // selectedAdapter must be set on the activity before the view is built.
        final String newStringToAppend = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_adapter) + "\n" + " (" + getInstallationActivity().selectedAdapter.name + ") ";
        TextView caTest = (TextView)aView.findViewById(R.id.ca_test);
        caTest.setText(newStringToAppend);

        // The listeners are final fields created with the fragment, so a rebuilt view gets the
        // same instances again.
        aView.findViewById(R.id.recorderButton).setOnClickListener(recorderClickListener);
        aView.findViewById(R.id.noRecorderButton).setOnClickListener(noRecorderClickListener);
        aView.findViewById(R.id.onvifButton).setOnClickListener(onvifClickListener);
        aView.findViewById(R.id.onvifViaIpButton).setOnClickListener(onvifViaIpClickListener);

        // apply theme to the buttons
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.recorderButton), 0);
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.noRecorderButton), 0);
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.onvifButton), 0);

        // Sent on every onCreateView, so a view rebuilt after back navigation or a configuration
        // change logs the event again.
        getInstallationActivity().sendEvent("adapter_ready", null, null);

        return aView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host activity implements all four methods; onAttach refuses any host that does not.
     */
    public interface OnFragmentInteractionListener {
        void onRecorderSelected();
        void onNoRecorderSelected();
        void onOnvifSelected();
        void onOnvifViaIpSelected();
    }

}
