package app.scheduling;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.schedule.model.ScheduleEvent;
import app.schedule.model.ScheduleJson;
import app.schedule.request.FetchSchedulesThread;
import app.schedule.request.RequestCallback;
import app.schedule.request.ScheduleRequest;

/**
 * Loads, caches and filters the schedules of a camera, grouped by day of the week.
 **/
public class ScheduleRepository {

    public final ScheduleView listener;
    public final CameraDevice session;
    public final FilterCategory filter;
    public final SharedPreferences prefs;
    public final HashMap<Integer, List<ScheduleEvent>> schedulesByDay;
    /**
     * Preferences are per device, because the file name includes the device id.
     */
    public final String tag = ScheduleRepository.class.getSimpleName();

    public ScheduleRepository(ScheduleView listener, CameraDevice session, FilterCategory filter) {
        this.listener = listener;
        this.session = session;
        this.filter = filter;
        this.prefs = PelvilorApplication.appContext.getSharedPreferences(
                "scheduling_temp_prefs" + session.deviceId + "-PelvilorViewerPreferences",
                Context.MODE_PRIVATE);
        schedulesByDay = new HashMap<>();
    }

    /**
     * Request schedules from the server
     **/
    public final void syncFromServer() {

        // Listener for requesting all schedules for a session account
        RequestCallback<JSONObject> requestListener = new RequestCallback<JSONObject>() {
            // The raw response is saved before parsing, and loadFromPreferences reads it back from
            // there.
            @Override
            public final void onSuccess(JSONObject response) {

                // Save for sync
                prefs.edit().putString("scheduling_pref_key", response.toString()).commit();

                // Trigger parsing data
                loadFromPreferences();
            }

            // Runs on the request thread; whether the listener switches to the UI thread is up to
            // the ScheduleView implementation.
            @Override
            public final void onFailure(String params) {

                // Request failure
                listener.showError(params);
            }
        };

        // Request to fetch schedules for the session account
        ScheduleRequest mRequest = new ScheduleRequest(AccountManager.instance.authenticatorUrl,
                session.deviceId, AccountManager.instance.authToken, requestListener);

        // Instance of thread
        FetchSchedulesThread rFetch = new FetchSchedulesThread(mRequest);

        // Start executing request
        rFetch.start();
    }

    /**
     * Parses the saved schedules and groups them by day of the week
     **/
    public final void loadFromPreferences() {

        // Get saved response json string
        final String rawResponse = prefs.getString("scheduling_pref_key", "");
        // On the first load nothing is saved yet, so the empty default string is what gets parsed.
        final List<ScheduleEvent> calendarList;

        // Convert json string to calendar list
        calendarList = ScheduleJson.fromJson(rawResponse);

        // When parsing returns null, the current map and view are left as they are.
        if (calendarList != null) {

            // Reset the schedules by day map
            schedulesByDay.clear();

            // Add a list for each day of the week
            for (int i = 0; i < 7; i++) {
                // The map was just cleared, so this check always passes; it makes sure all seven
                // day keys 0 to 6 exist.
                if (!schedulesByDay.containsKey(i)) {
                    schedulesByDay.put(i, new ArrayList<ScheduleEvent>());
                }
            }

            // Fill up each list
            for (ScheduleEvent sched : calendarList) {
                // Events whose type doesn't match the filter's string form are dropped, so the map
                // only holds one type.
                if (sched.getType().equals(filter.toString())) {
                    // getDay() must be between 0 and 6, otherwise get() returns null and add()
                    // throws.
                    schedulesByDay.get(sched.getDay()).add(sched);
                }
            }

            // Pass to the view
            listener.showSchedules(schedulesByDay);
        }
    }

    /**
     * Filtered schedules
     **/
    public final ArrayList<ScheduleEvent> getFilteredSchedules() {

        // Initialise to a new empty list
        ArrayList<ScheduleEvent> filteredSchedules = new ArrayList<>();

        // Go through all the schedules
        for (int day : schedulesByDay.keySet()) {
            // Every key in the map must have a non-null list.
            for (ScheduleEvent schedule : schedulesByDay.get(day)) {

                // Filter to only schedules of execution types
                if (schedule.getType().equals(filter.toString())) {
                    filteredSchedules.add(schedule);
                }
            }
        }

        return filteredSchedules;
    }
}
