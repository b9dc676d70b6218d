package app.scheduling.request;

import app.schedule.model.ScheduleEvent;

/**
 * Sends an edited schedule event off the UI thread; replaceParam names the entry it replaces.
 */
public final class EventUpdateTask extends Thread {
    public final ApiRequest request;
    public final ScheduleEvent event;
    public final String replaceParam;

    public EventUpdateTask(ApiRequest request, ScheduleEvent event, String replaceParam) {
        this.request = request;
        this.event = event;
        this.replaceParam = replaceParam;
    }

    @Override
    public final void run() {
        request.update(event, replaceParam);
    }
}
