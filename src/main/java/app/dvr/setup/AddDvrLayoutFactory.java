/*
 * Inflates the add-recorder form, sets typefaces on its labels, and hides the step tip and the
 * info button before AddDvrFragment wires the view in onViewReady.
 */
package app.dvr.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.core.MiscHelpers;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.ViewImpl;

/**
 * Layout factory for the Add DVR screen
 */
public final class AddDvrLayoutFactory extends ViewImpl {
    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup list) {

        // attachToRoot is false, so the parent only supplies layout parameters and the caller
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_na_add_recorder_via_ip, list, false);

        // Set the typefaces

        TextView ipAddressTextView = view.findViewById(R.id.ipAddressTextView);
        // Each call receives the TextView found by the call before it, together with the root and
        // the next id, and its result feeds the following call, so the order of ids matters; the
        // last view found, typeTextView, gets its typeface set directly afterwards.
        TextView portTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, ipAddressTextView, view, R.id.portTextView);
        TextView usernameTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, portTextView, view, R.id.usernameTextView);
        TextView passwordTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, usernameTextView, view, R.id.passwordTextView);
        TextView dvrStep1TipTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, passwordTextView, view, R.id.dvrStep1TipTextView);
        TextView typeTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, dvrStep1TipTextView, view, R.id.typeTextView);
        typeTextView.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

        // Hide the step tip
        view.findViewById(R.id.dvrStep1TipTextView).setVisibility(View.INVISIBLE);

        // Remove the DVR info tap-target
        view.findViewById(R.id.dvr_info_button).setVisibility(View.GONE);

        return view;
    }
}
