/*
 * TimePickerFragment calls this on its activity with the chosen hour and minute.
 */
package app.schedule.dialog;

public interface OnTimeChosenListener {
    void onTimeChosen(int hour, int minute);
}
