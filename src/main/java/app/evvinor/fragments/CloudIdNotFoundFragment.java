/*
 * Shows a result screen whose heading and message depend on the adapter count and pending address
 * held by the installation activity, and logs the screen as a "cloud_id_not_found" event. onAttach
 * binds the host activity as an OnRetryClickListener, onCreateView builds and fills the view each
 * time it is created, and onDetach drops that reference. The retry holder and the underlined
 * details text each get one of the two final click listener fields.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.MiscHelpers;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.MultiActionClickListener;
import app.pelvilor.util.PelvilorUtils;

public class CloudIdNotFoundFragment extends BasePresenterFragment {

    // listener for callbacks to the activity
    public OnRetryClickListener listener;

    // retry action
    public final MultiActionClickListener retryClickListener = new MultiActionClickListener(7, this);
    // details action
    public final ClickDispatcher detailsClickListener = new ClickDispatcher(7, this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is the only check that the host implements OnRetryClickListener, so a host that
        // does not gets a ClassCastException naming it at attach time.
        try {
            listener = (OnRetryClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement OnRetryClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_canot_found, container, false);

        TextView topTextView = (TextView)fragmentView.findViewById(R.id.topText);
        // This id comes from the material library's resource class, not the app's R, so the
        // layout's message view must carry that id for the lookup to find it.
        TextView messageTextView = (TextView)fragmentView.findViewById(com.google.android.material.R.id.message);
        TextView detailsTextView = (TextView)fragmentView.findViewById(R.id.detailedInfoTextView);

        // set type face on top text
        topTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        // set type face on 'info' text
        messageTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

        // text for retry
        TextView retryTextView = (TextView)fragmentView.findViewById(R.id.retryButtonText);
        // The listener is set on the returned holder view rather than on the retry text, so the
        // whole holder is the touch target.
        View retryTextViewHolder = MiscHelpers.applyTypefaceAndFind(1, retryTextView, fragmentView, R.id.retryButtonHolder);
        // set up click listener
        retryTextViewHolder.setOnClickListener(retryClickListener);

        // set up 'details' text listener and make 'details' text underlined
        detailsTextView.setPaintFlags(detailsTextView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        detailsTextView.setOnClickListener(detailsClickListener);

        // apply theme to the 'retry' button
        PelvilorUtils.applyThemeTint((ViewGroup)fragmentView.findViewById(R.id.retryButtonHolder), 0);

        // log event
        JSONObject eventLabelJson = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null pending address leaves
            // the label empty; a JSONException is caught here and the event below is still sent.
            eventLabelJson.put("cloudid", getInstallationActivity().pendingIpAddress);
        } catch (JSONException e) {
            e.toString();
        }
        int numAdaptersFound = getInstallationActivity().cloudAdapterCount;
        // Zero gets fixed texts, while one and more than one use different translated strings with
        // the same placeholder filling; a negative count matches no branch and keeps the layout's
        // own texts.
        if (numAdaptersFound == 0) {
            topTextView.setText(R.string.no_cloud_adapters_found);
            messageTextView.setText(R.string.please_check_cloud_adapter_power);
        }

        else if (numAdaptersFound == 1) {
            topTextView.setText(R.string.cloud_adapter_not_found);
            messageTextView.setText(PelvilorUtils.getTranslatedString(getActivity(), R.string.cloud_adapter_was_found)
                    .replace("%1$i", Integer.toString(numAdaptersFound))
                    .replace("%2$s", getInstallationActivity().pendingIpAddress));
        }
        else if (numAdaptersFound > 1) {
            topTextView.setText(R.string.cloud_adapter_not_found);
            messageTextView.setText(PelvilorUtils.getTranslatedString(getActivity(), R.string.cloud_adapters_were_found)
                    .replace("%1$i", Integer.toString(numAdaptersFound))
                    .replace("%2$s", getInstallationActivity().pendingIpAddress));
        }

        getInstallationActivity().sendEvent("cloud_id_not_found", null, eventLabelJson);

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the detached fragment from holding the host activity.
        listener = null;
    }


    /**
     * The host activity that onAttach casts implements both callbacks; InstallationErrorFragment
     * reuses this interface for its retry button.
     */
    public interface OnRetryClickListener {
        /**
         * Fired when user chooses retry
         */
        void onRetryRequested();
        /**
         * Fired when user chooses 'details'
         */
        void onDetailsRequested();
    }


}
