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
import app.pelvilor.util.PelvilorUtils;

/**
 * Screen asking whether the recorder has a monitor, keyboard and mouse attached; the answer goes
 * to the host through OnHasMonitorKeyboardMouseListener.
 */
public class MonitorKeyboardMouseFragment extends BasePresenterFragment {

    // listener for notifying activity whether the recorder has a monitor, keyboard and mouse
    public OnHasMonitorKeyboardMouseListener listener;

    // handles the 'yes' button
    public final ClickDispatcher yesClickListener = new ClickDispatcher(1, this);
    // handles the 'no' button
    public final MultiActionClickListener noClickListener = new MultiActionClickListener(4, this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach if the host cannot receive the answer, so button clicks never find
        // a missing listener.
        if (!(context instanceof OnHasMonitorKeyboardMouseListener)) {
            throw new RuntimeException(context + " must implement OnHasMonitorKeyboardMouseListener");
        }
        listener = (OnHasMonitorKeyboardMouseListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View aView = inflater.inflate(R.layout.fragment_ca_does_recorder_have_monitor_keyboard_mouse, container, false);

        // set font on 'yes' text
        TextView yesTextView = (TextView) aView.findViewById(R.id.yesText);
        // Same chained styling as the recorder prompt: each call styles the previous view and
        // returns the next one, ending with the yes button.
        TextView noTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, yesTextView, aView, R.id.noText);

        // set font on 'no' text
        TextView titleTextView = (TextView) MiscHelpers.applyTypefaceAndFind(1, noTextView, aView, R.id.caFragmentText);

        // set font on title
        ViewGroup yesButton = (ViewGroup) MiscHelpers.applyTypefaceAndFind(1, titleTextView, aView, R.id.yesButton);

        // apply theme to the button backgrounds
        PelvilorUtils.applyThemeTint(yesButton, 0);
        PelvilorUtils.applyThemeTint((ViewGroup)aView.findViewById(R.id.noButton), 0);

        // set listeners
        aView.findViewById(R.id.yesButton).setOnClickListener(yesClickListener);
        // Yes and no use different handler classes; each takes an action index and this fragment.
        aView.findViewById(R.id.noButton).setOnClickListener(noClickListener);

        return aView;
    }

    /**
     * This interface must be implemented by activities that contain this fragment
     */
    public interface OnHasMonitorKeyboardMouseListener {
        /**
         * Event fired when user confirms they have monitor, keyboard and mouse to attach to the recorder
         */
        void onMonitorYes();

        /**
         * Event fired when user confirms they do not have monitor, keyboard and mouse to attach to the recorder
         */
        void onMonitorNo();
    }


}
