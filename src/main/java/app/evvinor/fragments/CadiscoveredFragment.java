/*
 * Fragment that inflates the fragment_cadiscovered layout and ties itself to a host activity
 * implementing CadiscoveredListener. onAttach checks the host and stores it as listener, and
 * onDetach clears it, so listener is set only between those two callbacks.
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
import app.ui.handlers.MultiActionClickListener;
import app.util.TextHelpers;

public class CadiscoveredFragment extends BasePresenterFragment {
    public static final int defaultMode = 0;
    public CadiscoveredListener listener;

    public CadiscoveredFragment() {
        new MultiActionClickListener(3, this);
    }

    public final void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement CadiscoveredListener fails at once with a
        // RuntimeException rather than with a later ClassCastException.
        if (!(context instanceof CadiscoveredListener)) {
            throw new RuntimeException(TextHelpers.describe(context, new StringBuilder(), " must implement OnFragmentInteractionListener"));
        }

        this.listener = (CadiscoveredListener) context;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cadiscovered, container, false);
        TextView headlineText = rootView.findViewById(R.id.topText);
        // Each applyTypefaceAndFind call takes the TextView from the step before plus a view id,
        // so these calls depend on one another and must stay in this order.
        TextView headlineText2 = (TextView) MiscHelpers.applyTypefaceAndFind(2, (TextView) headlineText, rootView, com.google.android.material.R.id.message);
        TextView headlineText3 = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) headlineText2, rootView, R.id.cloudidText);
        TextView headlineText4 = (TextView) MiscHelpers.applyTypefaceAndFind(1, (TextView) headlineText3, rootView, R.id.cloudidText);
        TextView cloudIdView = rootView.findViewById(R.id.cloudidText);
        String cloudId = cloudIdView.getText().toString();
        // Returns the inflated view for this fragment.
        return rootView;
    }

    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Contract a host activity must implement for onAttach to succeed.
     */
    public interface CadiscoveredListener {
        void onCadiscoveredAction();
    }
}
