package app.scheduling;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;
import app.schedule.model.ScheduleEvent;
import app.schedule.request.AddSchedulesThread;
import app.schedule.request.RequestCallback;
import app.schedule.request.ScheduleRequest;

/**
 * Runs after old schedules are deleted: it empties those days locally, then uploads the
 * replacement events and regroups them by day.
 */
public final class SaveEventsCallback implements RequestCallback<JSONObject> {

    public final ScheduleEditor owner;
    public final Set<Integer> existingDays;
    public final List<ScheduleEvent> events;
    public final FilterCategory filter;

    public SaveEventsCallback(ScheduleEditor owner, Set<Integer> existingDays,
            ArrayList<ScheduleEvent> events, FilterCategory filter) {

        this.owner = owner;
        this.existingDays = existingDays;
        this.events = events;
        this.filter = filter;
    }

    @Override
    public final void onSuccess(JSONObject object) {

        // Remove old schedules
        Iterator<Integer> days = owner.schedulesByDay.keySet().iterator();

        while (days.hasNext()) {

            // The current day key
            final Integer day = days.next();

            // Only the replaced days are emptied; the days not in existingDays keep their lists.
            if (existingDays.contains(day)) {
                owner.schedulesByDay.get(day).clear();
            }
        }

        // Check if the user removed all their schedules
        if (events.size() < 1) {

            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,
                    R.string.events_saved);

            // Trigger callback
            owner.listener.refreshSchedules();

            return;
        }

        // Listener for adding the schedules for a session account
        RequestCallback<JSONObject> requestListener = new RequestCallback<JSONObject>() {
            @Override
            public final void onSuccess(JSONObject response) {

                // Group schedules by their day number
                final ArrayList<Integer> scannedDays = new ArrayList<>();

                for (int i = 0; i < events.size(); i++) {

                    final ScheduleEvent evt = events.get(i);

                    // The first event seen for a day replaces any list for that day with a new
                    // one, so each day is rebuilt from this batch alone.
                    if (!scannedDays.contains(evt.getDay())) {
                        owner.schedulesByDay.put(evt.getDay(), new ArrayList<ScheduleEvent>());
                        scannedDays.add(evt.getDay());
                    }

                    owner.schedulesByDay.get(evt.getDay()).add(evt);
                }

                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,
                        R.string.events_saved);

                // Trigger callback
                owner.listener.refreshSchedules();
            }

            @Override
            public final void onFailure(String params) {

                // Request failure
                owner.listener.showError(params);
            }
        };

        // Request to add schedules for the session account
        ScheduleRequest mRequest = new ScheduleRequest(AccountManager.instance.authenticatorUrl,
                owner.session.deviceId, AccountManager.instance.authToken, requestListener);

        // Instance of thread
        AddSchedulesThread rAdd = new AddSchedulesThread(mRequest, filter, events);

        // Start executing request
        rAdd.start();
    }

    @Override
    public final void onFailure(String params) {
        owner.listener.showError(params);
    }
}
