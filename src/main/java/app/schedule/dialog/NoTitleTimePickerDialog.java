/*
 * Extends TimePickerDialog only to override setTitle, which ignores its argument and passes null
 * upward, so any title set through it is dropped.
 */
package app.schedule.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;

// Time picker dialog that never shows a title.
public final class NoTitleTimePickerDialog extends TimePickerDialog {
    public NoTitleTimePickerDialog(Activity activity, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(activity, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(null);
    }
}
