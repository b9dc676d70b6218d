package app.scheduling.request;

import app.schedule.model.ScheduleEvent;

/**
 * Deletes one schedule event off the UI thread.
 */
public final class EventDeleteTask extends Thread {
    public final ApiRequest request;
    public final ScheduleEvent event;

    public EventDeleteTask(ApiRequest request, ScheduleEvent event) {
        this.request = request;
        this.event = event;
    }

    @Override
    public final void run() {
        request.delete(event);
    }
}
