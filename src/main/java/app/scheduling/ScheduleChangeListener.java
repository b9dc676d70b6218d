package app.scheduling;

/**
 * The screen that hosts a day's schedule list (TimeScheduleAdapter): its rows open the edit and
 * delete dialogs on it.
 */
public interface ScheduleChangeListener {
}
