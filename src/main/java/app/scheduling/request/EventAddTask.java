package app.scheduling.request;

import app.schedule.model.ScheduleEvent;

/**
 * Adds one schedule event off the UI thread.
 */
public final class EventAddTask extends Thread {
    public final ApiRequest request;
    public final ScheduleEvent event;

    public EventAddTask(ApiRequest request, ScheduleEvent event) {
        this.request = request;
        this.event = event;
    }

    @Override
    public final void run() {
        request.add(event);
    }
}
