/*
 * Completes editing a schedule event. After the server accepts the change, the day, time, type and
 * action of newEvent are copied onto the existing event object in place, so every list holding
 * that object sees the update. The view then refreshes. A failure passes the server's message to
 * the view's error display.
 */
package app.scheduling;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;
import app.schedule.model.ScheduleEvent;
import app.schedule.request.RequestCallback;

public final class EventEditCallback implements RequestCallback<JSONObject> {

    public final ScheduleEditor owner;
    public final ScheduleEvent event;
    public final ScheduleEvent newEvent;

    public EventEditCallback(ScheduleEditor owner, ScheduleEvent event,
            ScheduleEvent newEvent) {
        this.owner = owner;
        this.event = event;
        this.newEvent = newEvent;
    }

    @Override
    public final void onSuccess(JSONObject object) {

        // Event that will be modified
        ScheduleEvent updateEvent = event;

        // If either event is null, nothing is copied, but the view still refreshes below.
        if (updateEvent != null && newEvent != null) {
            updateEvent.setDay(newEvent.getDay());
            updateEvent.setTime(newEvent.getTime());
            updateEvent.setType(newEvent.getType());
            updateEvent.setAction(newEvent.getAction());
        }

        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,
                R.string.event_has_been_saved);

        // Trigger callback
        owner.listener.refreshSchedules();
    }

    @Override
    public final void onFailure(String params) {
        owner.listener.showError(params);
    }
}
