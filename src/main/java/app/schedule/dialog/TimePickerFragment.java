package app.schedule.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * The host activity must implement OnTimeChosenListener, or onTimeSet fails on the cast.
 */
public final class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the "HH:mm" time from the arguments as the initial values for the time picker.
        String time = getArguments().getString("time");
        // A "time" argument that is missing, has no colon, or is not numeric throws here; "07:30"
        // gives hour 7, minute 30.
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);

        // Create a new instance of TimePickerDialog and return it.
        return new NoTitleTimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pass the chosen time to the activity.
        ((OnTimeChosenListener) getActivity()).onTimeChosen(hourOfDay, minute);
    }
}
