package app.scheduling;

import java.util.List;

import app.core2.CameraDevice;
import app.schedule.model.ScheduleEvent;

/**
 * Adds selection state and conflict checks on top of the repository.
 */
public final class ScheduleEditor extends ScheduleRepository {

    // Last selected day and event in the list
    public int selectedDay;
    public ScheduleEvent selectedEvent;
    public ScheduleEvent editingEvent;

    public ScheduleEditor(ScheduleScreen listener, CameraDevice session, FilterCategory filter) {
        super(listener, session, filter);
    }

    /**
     * Checks whether an event of the selected day has the same time as a
     * schedule and, unless isInclusive is set, the same action.
     *
     * @param schedule the schedule to compare against
     * @return true if the schedule time matches another schedule
     **/
    public boolean hasConflict(ScheduleEvent schedule, boolean isInclusive) {

        // Throws if selectedDay has no list in the map.
        final List<ScheduleEvent> eventList = schedulesByDay.get((selectedDay));

        for (ScheduleEvent event : eventList) {
            if (event.getTime().equals(schedule.getTime())) {
                // Actions are compared with ==, so this is a reference or primitive equality
                // check. When isInclusive is true, a matching time alone counts as a conflict.
                if (event.getAction() == schedule.getAction() || isInclusive) {
                    return true;
                }
            }
        }

        return false;
    }
}
