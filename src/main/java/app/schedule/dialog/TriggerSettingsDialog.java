/*
 * Lets the user pick one of three trigger options shown as radio buttons. onCreateView inflates
 * the layout, sets typefaces, clears all three buttons and fades the OK holder. The shared
 * checkedListener then unchecks the other two buttons on each change, sets the public changed flag
 * and makes OK opaque. The buttons, OK holder and flag are public fields on the fragment that the
 * OK and Cancel listener objects are built with.
 */
package app.schedule.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

import app.ui.handlers.ClickDispatcher;

import app.evvinor.fragments.ClickHandler;

public final class TriggerSettingsDialog extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    // The radio buttons and the OK button holder.
    public RadioButton softwareRadio;
    public RadioButton hikvisionRadio;
    public RadioButton combinedRadio;
    public LinearLayout okHolder;

    public boolean changed;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the scheduling trigger settings layout.
        View view = inflater.inflate(
                R.layout.layout_dialog_box_scheduling_action_trigger_settings, container, false);

        // Find the text views.
        TextView titleText = (TextView) view.findViewById(androidx.core.R.id.title);

        TextView softwareMotionText = (TextView) view.findViewById(R.id.softwareMotionText);
        TextView hikvisionMotionText = (TextView) view.findViewById(R.id.hikvisionMotionText);
        TextView combinedMotionText = (TextView) view.findViewById(R.id.combinedMotionText);

        TextView cancelText = (TextView) view.findViewById(R.id.cancelButton);
        TextView okText = (TextView) view.findViewById(R.id.okButton);

        // Find the button holders.
        LinearLayout cancelHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);
        // Kept in a field because checkedListener changes its alpha after onCreateView returns.
        okHolder = (LinearLayout) view.findViewById(R.id.okButtonHolder);

        // Set the text view typefaces.
        titleText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        softwareMotionText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        hikvisionMotionText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        combinedMotionText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        okText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        cancelText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        // The OK button stays faded until an option is chosen.
        okHolder.setOnClickListener(okClickListener);
        // The fade is only visual: the click listener is already attached, so OK takes taps before
        // any choice is made, and changed records whether one was.
        okHolder.setAlpha(0.2f);

        cancelHolder.setOnClickListener(cancelClickListener);

        // Remove the title on the dialog box.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the checked values for the radio buttons.
        softwareRadio = (RadioButton) view.findViewById(R.id.softwareMotionCheckBox);
        hikvisionRadio = (RadioButton) view.findViewById(R.id.hikvisionMotionCheckBox);
        combinedRadio = (RadioButton) view.findViewById(R.id.combinedMotionCheckBox);

        // The buttons are cleared before checkedListener is attached, so this reset neither sets
        // changed nor brightens OK.
        softwareRadio.setChecked(false);
        hikvisionRadio.setChecked(false);
        combinedRadio.setChecked(false);

        softwareRadio.setOnCheckedChangeListener(checkedListener);
        hikvisionRadio.setOnCheckedChangeListener(checkedListener);
        combinedRadio.setOnCheckedChangeListener(checkedListener);

        // Get the category tag, to determine which text should be used.
        String category = getArguments().getString("category");
        // getArguments must have been set, or the lookup above throws. A category present but not
        // "trigger_type" leaves the title as the layout defines it; only a missing category gets
        // the add-new-entry text.
        if (category != null) {
            if (category.equals("trigger_type"))
                titleText.setText(getString(R.string.trigger_schedule));
        } else
            titleText.setText(getString(R.string.add_new_schedule_entry));

        return view;
    }

    /**
     * One listener serves all three buttons and tells them apart by view id.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set all the radio button listeners to null.
            softwareRadio.setOnCheckedChangeListener(null);
            hikvisionRadio.setOnCheckedChangeListener(null);
            combinedRadio.setOnCheckedChangeListener(null);

            // Uncheck the other radio buttons.
            if(buttonView.getId() == R.id.softwareMotionCheckBox) {
                hikvisionRadio.setChecked(false);
                combinedRadio.setChecked(false);
            }
            else if(buttonView.getId() == R.id.hikvisionMotionCheckBox) {
                softwareRadio.setChecked(false);
                combinedRadio.setChecked(false);
            }
            else if(buttonView.getId() == R.id.combinedMotionCheckBox) {
                softwareRadio.setChecked(false);
                hikvisionRadio.setChecked(false);
            }

            // Make the OK button fully opaque.
            changed = true;
            okHolder.setAlpha(1.0f);

            // Enable the radio button listeners again.
            softwareRadio.setOnCheckedChangeListener(checkedListener);
            hikvisionRadio.setOnCheckedChangeListener(checkedListener);
            combinedRadio.setOnCheckedChangeListener(checkedListener);
        }
    };

    // Listener for the OK button.
    public final ClickDispatcher okClickListener = new ClickDispatcher(10, this);

    // Listener for the Cancel button.
    public final ClickHandler cancelClickListener = new ClickHandler(7, this);
}
