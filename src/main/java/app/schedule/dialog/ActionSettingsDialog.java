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

import app.evvinor.fragments.ClickDispatcher;

import app.ui.handlers.MultiActionClickListener;

/**
 * Dialog for choosing between a start and a stop action; OK and Cancel are handled by the shared
 * click listeners created at the bottom of the class.
 */
public final class ActionSettingsDialog extends DialogFragment {

    public static final int DEFAULT_VALUE = 0;

    // The radio buttons and the OK button holder.
    public RadioButton startRadio;
    public RadioButton stopRadio;
    public LinearLayout okHolder;

    /**
     * Set once any radio button is checked and never cleared here, so it records that the user has
     * picked an option.
     */
    public boolean changed;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the scheduling action settings layout.
        View view = inflater.inflate(
                R.layout.layout_dialog_box_scheduling_action_settings, container, false);

        // Find the text views.
        TextView titleText = (TextView) view.findViewById(androidx.core.R.id.title);
        TextView startText = (TextView) view.findViewById(R.id.startText);
        TextView stopText = (TextView) view.findViewById(R.id.stopText);
        TextView cancelText = (TextView) view.findViewById(R.id.cancelButton);
        TextView okText = (TextView) view.findViewById(R.id.okButton);

        // Find the button holders.
        LinearLayout cancelHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);
        okHolder = (LinearLayout) view.findViewById(R.id.okButtonHolder);

        // Set the text view typefaces.
        titleText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        startText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        stopText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        okText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        cancelText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        // The OK button stays faded until an option is chosen.
        okHolder.setOnClickListener(okClickListener);
        // Faded to show that no choice has been made yet; the OK listener is attached all the
        // same, so taps still reach it.
        okHolder.setAlpha(0.2f);

        cancelHolder.setOnClickListener(cancelClickListener);

        // Remove the title on the dialog box.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the checked values for the radio buttons.
        startRadio = (RadioButton) view.findViewById(R.id.startCheckBox);
        stopRadio = (RadioButton) view.findViewById(R.id.stopCheckBox);
        // Both start unchecked, so the dialog never opens with an option already chosen.
        startRadio.setChecked(false);
        stopRadio.setChecked(false);
        startRadio.setOnCheckedChangeListener(checkedListener);
        stopRadio.setOnCheckedChangeListener(checkedListener);

        // Get the category tag, to determine which text should be used.
        String category = getArguments().getString("category");
        // Any category other than "r", or no category at all, gets the generic new-entry title.
        if (category != null) {
            if (category.equals("r"))
                titleText.setText(getString(R.string.camera_schedule));
            else
                titleText.setText(getString(R.string.add_new_schedule_entry));
        } else
            titleText.setText(getString(R.string.add_new_schedule_entry));

        return view;
    }

    /**
     * The two radio buttons are not grouped, so this listener keeps at most one of them checked.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Set all the radio button listeners to null.
            startRadio.setOnCheckedChangeListener(null);
            // Listeners are removed first; otherwise unchecking the other button would call this
            // listener again and recurse.
            stopRadio.setOnCheckedChangeListener(null);

            // Uncheck the other radio button.
            if(buttonView.getId() == R.id.startCheckBox)
                stopRadio.setChecked(false);
            else if(buttonView.getId() == R.id.stopCheckBox)
                startRadio.setChecked(false);

            // Make the OK button fully opaque.
            changed = true;
            // Runs on every check change, including an uncheck, so OK becomes active after the
            // first interaction.
            okHolder.setAlpha(1.0f);

            // Enable the radio button listeners again.
            startRadio.setOnCheckedChangeListener(checkedListener);
            // Reattached last, so later user taps are seen again.
            stopRadio.setOnCheckedChangeListener(checkedListener);
        }
    };

    // Listener for the OK button.
    public final ClickDispatcher okClickListener = new ClickDispatcher(9, this);

    // Listener for the Cancel button.
    public final MultiActionClickListener cancelClickListener = new MultiActionClickListener(12, this);
}
