/*
 * UI-thread task that puts ActivityCoverFlowStream into its refreshing state: it enables refresh,
 * hides the empty hint, shows the events list, and may start the swipe spinner.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

public final class StreamRefreshTask implements Runnable {
    public final ActivityCoverFlowStream stream;
    public final boolean showRefresh;

    public StreamRefreshTask(ActivityCoverFlowStream stream, boolean showRefresh) {
        this.stream = stream;
        this.showRefresh = showRefresh;
    }

    @Override
    public void run() {
        try {
            // Without the swipe container the screen is not ready, so nothing is changed.
            if (stream.swipeContainer == null) {
                return;
            }

            stream.refreshEnabled = true;
            ActivityCoverFlowStream.setHintVisibility(stream, View.GONE);
            if (stream.eventsRecycler != null)
                stream.eventsRecycler.setVisibility(View.VISIBLE);

            // The spinner is started only when showRefresh is false; true leaves it unchanged.
            if (!showRefresh)
                stream.swipeContainer.setRefreshing(true);

        } catch (Exception x) {
            x.toString();
        }
    }
}
