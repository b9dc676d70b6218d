/*
 * Sorts every day's events by time in the activity's presenter and redraws the list. It then saves
 * the filtered schedules to preferences under "scheduling_pref_key" as a JSON object with a
 * "result" array, the same key that syncFromServer writes. Finally it updates the footer text.
 */
package app.scheduling;

import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.schedule.model.ScheduleJson;

public final class ScheduleSortTask implements Runnable {

    public final TimeSchedulingActivity activity;

    public ScheduleSortTask(TimeSchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Sort schedules by time
        for (Integer day : activity.presenter.schedulesByDay.keySet()) {
            // Each list is sorted in place inside the map, so nothing has to be put back before
            // the adapter is notified.
            Collections.sort(activity.presenter.schedulesByDay.get(day),
                    new ScheduleTimeComparator());
        }

        // Re-assign to adapter
        activity.scheduleAdapter.notifyDataSetChanged();

        // Generate json item to be saved
        final String rawSchedData = ScheduleJson.toJson(activity.presenter
                .getFilteredSchedules());

        // JSON result save for syncing later
        if (rawSchedData != null) {
            try {
                final JSONObject rawJson = new JSONObject();
                rawJson.put("result", new JSONArray(rawSchedData));
                activity.presenter.prefs.edit().putString("scheduling_pref_key",
                        rawJson.toString()).commit();
            } catch (final JSONException e) {
                // Keep the previously saved data
            }
        }

        activity.updateFooterText();
    }
}
