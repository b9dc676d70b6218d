/*
 * Swipe-button handler for the event list. It reads the record at the tapped position, queues a
 * DeleteItemRunnable for its stamp, drops the item from the selected device's thumbs, and posts a
 * recycler refresh.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.AnalyticsLogger;
import app.core2.CameraRecord;
import app.core2.SwipeActionHelper;
import app.pelvilor.util.DeleteItemRunnable;
import app.pelvilor.util.PelvilorUtils;

/**
 * Click listener for the swipe-to-delete button inside an event tile.
 * Posts the thumbnail removal for the selected device, then removes the item
 * from the local list and triggers a UI refresh so the item disappears immediately.
 */
public final class DeleteItemListener implements SwipeActionHelper.SwipeButtonListener {

    public final DeleteMenuBuilder owner;

    public DeleteItemListener(DeleteMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final int position){
        try{
            // Logged before any lookup, so the event is recorded even when the deletion below
            // fails.
            AnalyticsLogger.logPopupView("device_dtls_delete_event_b");
            ActivityCoverFlowStream stream = this.owner.stream;
            try {
                // The record's duration field is what is passed on as the stamp to delete. A
                // position out of range, or an item that is not a CameraRecord, throws here and is
                // swallowed, so nothing is removed.
                long stampToDelete = ((CameraRecord) stream.selectedDevice.thumbs.get(position)).duration;
                // The stamp is read before the item is removed below; removing first would shift
                // the list and read the wrong entry.
                stream.runOnUiThread(new DeleteItemRunnable(stream, stampToDelete, stream.selectedDevice, false));
                // Remove the item from the local list so the UI updates right away.
                stream.selectedDevice.thumbs.remove(position);
                // Refreshes the adapter from the now-shortened thumbs list, so the tile disappears
                // without waiting for the server.
                PelvilorUtils.postRecyclerUpdate(stream,
                        stream.events,
                        stream.selectedDevice.thumbs,
                        stream.eventAdapter,
                        stream.eventsRecycler);
            } catch (Exception e) {
                // ignored
            }
        }catch (Exception error) {
            // ignored
        }
    }
}
