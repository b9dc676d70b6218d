/*
 * Completes adding a schedule event. Once the server accepts it, the event is appended to the
 * editor's list for selectedDay as read when the reply arrives, and the view refreshes. A failure
 * passes the server's message straight to the view's error display.
 */
package app.scheduling;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;
import app.schedule.model.ScheduleEvent;
import app.schedule.request.RequestCallback;

public final class EventAddCallback implements RequestCallback<JSONObject> {

    public final ScheduleEditor owner;
    public final ScheduleEvent event;

    public EventAddCallback(ScheduleEditor owner, ScheduleEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void onSuccess(JSONObject object) {

        // Add the event to presenter
        owner.schedulesByDay.get(owner.selectedDay).add(event);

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
