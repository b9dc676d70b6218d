/*
 * UI-thread task that finishes a stream load on ActivityCoverFlowStream. When the selected device
 * is marked dirty, it resets the calendar's date range and decorators. It then stops the swipe
 * spinner, shows the events list, shows or hides the empty hint from the thumb count, and disables
 * refresh.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

public final class StreamLoadTask implements Runnable {
    public final ActivityCoverFlowStream stream;

    public StreamLoadTask(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        try {
            // selectedDevice must be non-null; otherwise the catch below ends the task early. The
            // dirty flag is cleared first, so the calendar range is rebuilt once per change.
            if (stream.calendarView != null && BaseActivity.selectedDevice.dirty) {
                BaseActivity.selectedDevice.dirty = false;
                stream.calendarView.invalidateDecorators();
                stream.calendarView.state().edit()
                        .setMinimumDate(ActivityCoverFlowStream.getEarliestDate())
                        .setMaximumDate(ActivityCoverFlowStream.getLatestDate())
                        .commit();
            }

            if (stream.swipeContainer != null)
                stream.swipeContainer.setRefreshing(false);

            if (stream.eventsRecycler != null)
                stream.eventsRecycler.setVisibility(View.VISIBLE);

            // When thumbs is null the hint is left as it is. An empty list shows the hint unless
            // statusCode is 2, and a non-empty list hides it.
            if (BaseActivity.selectedDevice.thumbs != null) {
                if (BaseActivity.selectedDevice.thumbs.size() <= 0) {
                    if (BaseActivity.selectedDevice.statusCode != 2) {
                        ActivityCoverFlowStream.setHintVisibility(stream, View.VISIBLE);
                    }
                } else
                    ActivityCoverFlowStream.setHintVisibility(stream, View.GONE);
            }

            stream.refreshEnabled = false;

        } catch (Exception x) {
            // Any exception is swallowed, leaving the remaining steps undone.
            x.toString();
        }
    }
}
