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
import app.ui.handlers.ButtonClickHandler;
import app.pelvilor.util.PelvilorUtils;

/**
 * Screen asking whether the user has a recorder; the hosting activity receives the answer through
 * OnHaveRecorderListener.
 */
public class RecorderPromptFragment extends BasePresenterFragment {

    // listener for notifying activity whether we have a recorder
    public OnHaveRecorderListener listener;

    // handles the 'yes' button
    public final ClickHandler yesClickListener = new ClickHandler(2, this);
    // handles the 'no' button
    public final ButtonClickHandler noClickListener = new ButtonClickHandler(3, this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked on attach so that a host activity that does not implement the listener fails at
        // once, not later when a button is pressed.
        if (!(context instanceof OnHaveRecorderListener)) {
            throw new RuntimeException(context + " must implement OnHaveRecorderListener");
        }
        listener = (OnHaveRecorderListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_ca_do_you_have_recorder, container, false);

        // set font on 'yes' text
        TextView yesTextView = (TextView) aView.findViewById(R.id.yesText);
        // Each applyTypefaceAndFind call styles the view passed in and returns the next view by
        // id, so the chain styles yes, then no, then the title, while looking up the following
        // view.
        TextView noTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, yesTextView, aView, R.id.noText);

        // set font on 'no' text
        TextView titleTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, noTextView, aView, R.id.caFragmentText);

        // set font on title
        ViewGroup yesButton = (ViewGroup) MiscHelpers.applyTypefaceAndFind(1, titleTextView, aView, R.id.yesButton);

        // apply theme to the button backgrounds
        PelvilorUtils.applyThemeTint(yesButton, 0);
        // Both buttons get the same tint index so they look alike; the yes button was already
        // found by the chain above.
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.noButton), 0);

        // set listeners
        aView.findViewById(R.id.yesButton).setOnClickListener(yesClickListener);
        // The handlers are final fields made once per fragment, so a recreated view reuses the
        // same listener objects.
        aView.findViewById(R.id.noButton).setOnClickListener(noClickListener);

        return aView;
    }


    /**
     * This interface must be implemented by activities that contain this fragment
     */
    public interface OnHaveRecorderListener {
        /**
         * Event fired when user confirms they have a recorder
         */
        void onRecorderYes();

        /**
         * Event fired when user confirms they do not have a recorder
         */
        void onRecorderNo();
    }

}
