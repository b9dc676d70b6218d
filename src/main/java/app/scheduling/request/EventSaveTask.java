package app.scheduling.request;

import java.util.Set;

import app.scheduling.FilterCategory;

/**
 * Clears the filter's schedules on the given days off the UI thread; the request's callback then uploads the copies.
 */
public final class EventSaveTask extends Thread {
    public final ApiRequest request;
    public final FilterCategory filter;
    public final Set<Integer> days;

    public EventSaveTask(ApiRequest request, FilterCategory filter, Set<Integer> days) {
        this.request = request;
        this.filter = filter;
        this.days = days;
    }

    @Override
    public final void run() {
        request.deleteDays(filter, days);
    }
}
