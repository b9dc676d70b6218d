package app.schedule.request;

import java.util.List;

import app.schedule.model.ScheduleEvent;
import app.scheduling.FilterCategory;

/**
 * Uploads a list of schedule events off the UI thread.
 */
public final class AddSchedulesThread extends Thread {
    public final ScheduleRequest request;
    public final FilterCategory filter;
    public final List<ScheduleEvent> events;

    public AddSchedulesThread(ScheduleRequest request, FilterCategory filter, List<ScheduleEvent> events) {
        this.request = request;
        this.filter = filter;
        this.events = events;
    }

    @Override
    public final void run() {
        request.addAll(filter, events);
    }
}
