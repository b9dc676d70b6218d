package app.schedule.request;

/**
 * Fetches a device's schedules off the UI thread.
 */
public final class FetchSchedulesThread extends Thread {
    public final ScheduleRequest request;

    public FetchSchedulesThread(ScheduleRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        request.fetch();
    }
}
