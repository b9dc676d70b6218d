/*
 * Handles the "delete all" swipe button on the event stream by showing a confirmation dialog. When
 * the dialog closes with result 0, it runs StreamRefreshTask on the UI thread for the selected
 * device, empties that device's thumbnail list and posts an update of the events recycler. Any
 * other result leaves everything untouched.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.InfoDialogFragment;
import app.core2.SwipeActionHelper;
import app.pelvilor.util.PelvilorUtils;
import app.pelvilor.util.StreamRefreshTask;

public final class DeleteAllEventsListener implements SwipeActionHelper.SwipeButtonListener {
    public final DeleteMenuBuilder streamHolder;

    public DeleteAllEventsListener(DeleteMenuBuilder streamHolder) {
        this.streamHolder = streamHolder;
    }

    @Override
    public final void onClick(int position) {
        AnalyticsLogger.logPopupView("device_dtls_delete_all_p");
        // The dialog uses the "delete all" title and a permanent-deletion warning; onShown does
        // nothing.
        this.streamHolder.stream.showDialog(
                PelvilorUtils.getTranslatedString(this.streamHolder.stream.getBaseContext(), R.string.delete_all),
                PelvilorUtils.getTranslatedString(this.streamHolder.stream.getBaseContext(), R.string.permanently_delete_all_events),
                24,
                new InfoDialogFragment.DialogListener() {
                    @Override
                    public final void onShown() {}

                    @Override
                    public final void onClosed(int result) {
                        if (result == 0) {
                            AnalyticsLogger.logPopupView("device_dtls_delete_all_b");
                            ActivityCoverFlowStream stream = streamHolder.stream;
                            CameraDevice device = stream.selectedDevice;
                            stream.runOnUiThread(new StreamRefreshTask(stream, device));
                            // thumbs is cleared after StreamRefreshTask is handed to
                            // runOnUiThread. postRecyclerUpdate then gets that same, now empty
                            // list along with the activity's events, adapter and recycler.
                            streamHolder.stream.selectedDevice.thumbs.clear();
                            ActivityCoverFlowStream activity = streamHolder.stream;
                            PelvilorUtils.postRecyclerUpdate(activity, activity.events,
                                    streamHolder.stream.selectedDevice.thumbs,
                                    activity.eventAdapter, activity.eventsRecycler);
                        }
                    }
                });
    }
}
