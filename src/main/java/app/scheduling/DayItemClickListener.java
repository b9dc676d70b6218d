/*
 * Opens the time-scheduling screen for the tapped day row and passes the row position as
 * "schedulePosition". If the day screen was itself opened with a category filter, the same
 * "categoryFilterKey" extra is forwarded so the next screen keeps that filter.
 */
package app.scheduling;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;

public final class DayItemClickListener implements AdapterView.OnItemClickListener {

    public final DaySchedulingActivity activity;

    public DayItemClickListener(DaySchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        Intent timeIntent = new Intent(activity, TimeSchedulingActivity.class);
        timeIntent.putExtra("schedulePosition", position);

        // Entered with a filter
        if (activity.hasCategoryFilter()) {
            timeIntent.putExtra("categoryFilterKey",
                    activity.getIntent().getExtras().getInt("categoryFilterKey"));
        }

        activity.startActivity(timeIntent);
    }
}
