/*
 * Settings-sync callback that posts a StreamRefreshRunnable for the stream activity to the UI
 * thread. It does so whether a fetch finishes or the sync is dismissed, and the fetch result flag
 * is never consulted.
 */
package app.ui.handlers;

import app.core2.SettingsSync;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.StreamRefreshRunnable;

public final class StreamRefreshListener implements SettingsSync.SettingsCallback {
    public final ActivityCoverFlowStream stream;

    public StreamRefreshListener(ActivityCoverFlowStream activityCoverFlowStream) {
        this.stream = activityCoverFlowStream;
    }

    @Override
    public final void onFetchResult(boolean z) {
        this.stream.runOnUiThread(new StreamRefreshRunnable(this.stream));
    }

    /**
     * Dismissal takes the same path as a fetch result, so the stream refreshes either way.
     */
    @Override
    public final void onDismissed() {
        this.stream.runOnUiThread(new StreamRefreshRunnable(this.stream));
    }
}
