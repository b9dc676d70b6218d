/*
 * Flips the checked flag of the tapped day in the selector list, then tells the adapter to redraw
 * so the check mark follows the flag. Tapping the same row twice returns it to its first state.
 */
package app.scheduling;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pelvilor.manythingviewer.Activities.Scheduling.DayAdapter;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;

public final class DaySelectorItemClickListener implements AdapterView.OnItemClickListener {

    public final DaySelectorActivity activity;

    public DaySelectorItemClickListener(DaySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final DayAdapter.DayItem item =
                (DayAdapter.DayItem) activity.listView.getAdapter().getItem(position);

        item.checked = !item.checked;
        ((BaseAdapter)activity.listView.getAdapter()).notifyDataSetChanged();
    }
}
