package app.scheduling.request;

import java.util.List;

import app.schedule.model.ScheduleEvent;
import app.scheduling.FilterCategory;

/**
 * Applies one device's schedules of a type to the listed cameras off the UI thread.
 */
public final class ScheduleSyncThread extends Thread {
    public final ApiRequest request;
    public final List<ScheduleEvent> schedules;
    public final String deviceId;
    public final List<String> cameraIds;
    public final FilterCategory filter;

    public ScheduleSyncThread(ApiRequest request, List<ScheduleEvent> schedules, String deviceId, List<String> cameraIds, FilterCategory filter) {
        this.request = request;
        this.schedules = schedules;
        this.deviceId = deviceId;
        this.cameraIds = cameraIds;
        this.filter = filter;
    }

    @Override
    public final void run() {
        request.applyToAll(schedules, deviceId, cameraIds, filter);
    }
}
