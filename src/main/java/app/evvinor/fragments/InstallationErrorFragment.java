/*
 * Shows an error screen with a retry button and sends a "no_adapters_found" event each time its
 * view is built. onAttach binds the host activity as a
 * CloudIdNotFoundFragment.OnRetryClickListener, and onDetach releases it. The retry holder gets
 * the retryClickListener field.
 */
package app.evvinor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.ui.handlers.BasePresenterFragment;
import app.pelvilor.util.PelvilorUtils;

public class InstallationErrorFragment extends BasePresenterFragment {

    // listener for notifying activity user would like to retry
    public CloudIdNotFoundFragment.OnRetryClickListener retryListener;
    // retry action
    public final ClickHandler retryClickListener = new ClickHandler(4, this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            retryListener = (CloudIdNotFoundFragment.OnRetryClickListener) context;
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
        View fragmentView = inflater.inflate(R.layout.fragment_cainstallation_error, container, false);

        // set type faces on the top text and the message
        TextView topTextView = (TextView)fragmentView.findViewById(R.id.topText);
        // Each applyTypefaceAndFind call is passed the previous view and returns the next one
        // found by id, so these calls must run in this order: top text, message, retry text, then
        // the retry holder.
        TextView messageTextView = (TextView) MiscHelpers.applyTypefaceAndFind(2, topTextView, fragmentView, com.google.android.material.R.id.message);

        // set type face on 'retry' button's text
        TextView retryTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, messageTextView, fragmentView, R.id.retryButtonText);
        // The click listener goes on the holder returned by the last call, so the whole holder is
        // the retry target.
        MiscHelpers.applyTypefaceAndFind(1, retryTextView, fragmentView, R.id.retryButtonHolder)
                .setOnClickListener(retryClickListener);

        // apply theme to the 'retry' button
        PelvilorUtils.applyThemeTint((ViewGroup)fragmentView.findViewById(R.id.retryButtonHolder), 0);

        getInstallationActivity().sendEvent("no_adapters_found", null, null);

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding the host activity.
        retryListener = null;
    }

}
