/*
 * Callbacks a ScheduleRepository uses to drive its screen, including errors, refreshes and
 * day-grouped schedules.
 */
package app.scheduling;

import java.util.HashMap;

public interface ScheduleView {

    void showProgress();

    void hideProgress();

    void showError(String message);

    void refreshSchedules();

    void showSchedules(HashMap schedules);
}
