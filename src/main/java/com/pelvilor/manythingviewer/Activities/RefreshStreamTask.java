/*
 * Reloads the cover flow stream's events when run by a Timer. It sets nextPageIndex to 1000,
 * clears the device thumbs and posts the empty list, then loads alerts for the stream's time
 * window and selected items and posts the list again. After that it resets the scroll listener's
 * paging state and runs TaskRunnable(5) on the UI thread. Last, it schedules a 2-second timer that
 * sets nextPageIndex to 0, replacing any timer still pending.
 */
package com.pelvilor.manythingviewer.Activities;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.core2.AccountManager;
import app.device.tasks.TaskRunnable;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import britetor.BritetorItem;

public final class RefreshStreamTask extends TimerTask {

    public final ActivityCoverFlowStream stream;

    public RefreshStreamTask(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        stream.nextPageIndex = 1000;
        // Clearing and posting before the load makes the list show empty while the alerts are
        // fetched.
        BaseActivity.selectedDevice.thumbs.clear();
        PelvilorUtils.postRecyclerUpdate(
                stream, stream.events, BaseActivity.selectedDevice.thumbs, stream.eventAdapter, stream.eventsRecycler);

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> texts = new ArrayList<String>();
        for (BritetorItem item : stream.selectedItems) {
            if (item.type.equalsIgnoreCase("label")) {
                labels.add(item.value);
            } else if (item.type.equalsIgnoreCase("text")) {
                texts.add(item.value);
            }
        }

        long startTime = stream.getStartTimeMillis();
        long endTime = stream.getEndTimeMillis();

        AccountManager.instance.loadAlerts(BaseActivity.selectedDevice, startTime, endTime, stream.selectedItems, 10000);
        PelvilorUtils.postRecyclerUpdate(
                stream, stream.events, BaseActivity.selectedDevice.thumbs, stream.eventAdapter, stream.eventsRecycler);

        // Paging is off, and loading is true with previousTotal 0, so the scroll listener starts
        // counting fresh after the reload.
        stream.scrollListener.loadEnabled = false;
        stream.scrollListener.previousTotal = 0;
        stream.scrollListener.loading = true;
        stream.runOnUiThread(new TaskRunnable(5, this));
        // Cancels any earlier reset timer, so only the reset from this run sets nextPageIndex back
        // to 0, 2000 ms from now.
        if (stream.timeoutTimer != null) {
            stream.timeoutTimer.cancel();
        }

        stream.timeoutTimer = new Timer();
        stream.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stream.nextPageIndex = 0;
            }
        }, 2000L);
    }
}
