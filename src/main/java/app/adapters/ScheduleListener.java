package app.adapters;

/**
 * Told when the schedule button of the alert rules list is tapped (ButtonClickHandler kind 1).
 */
public interface ScheduleListener {
    void onScheduleClicked();
}
