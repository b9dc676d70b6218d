/*
 * Resets the stream screen's event lists and creates a new RecyclerAdapter bound to them and the
 * selected device. It attaches that adapter and a LoadMoreScrollListener to eventsRecycler. It
 * then either posts a RecyclerRefreshTask for the device's thumbs or shows the hint text. The hint
 * and empty-clip views are optional, and each is null-checked.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.clip.ClipAdapter;
import app.clip.RecyclerAdapter;
import app.core2.LoadMoreScrollListener;
import app.pelvilor.util.RecyclerRefreshTask;

/**
 * Creates the event list and its adapters, wires up the RecyclerView and its
 * scroll listener, then shows either the device's events or the hint text.
 */
public final class StreamLoadRunnable implements Runnable {

    public final ActivityCoverFlowStream.LoadEventsTask owner;

    public StreamLoadRunnable(ActivityCoverFlowStream.LoadEventsTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ActivityCoverFlowStream stream = this.owner.stream;
        // New lists replace the old ones, so the adapter created next never shares entries with an
        // earlier load.
        stream.events = new ArrayList<>();
        stream.deviceList = new ArrayList<>();
        stream.eventAdapter = new RecyclerAdapter(stream,
                stream.events,
                stream.selectedDevice);
        new ClipAdapter(stream, stream.deviceList);
        View view = stream.hintText;
        // The hint is shown first whenever the device status is not 2. The thumbs check below may
        // hide it again.
        if ((view != null) && (ActivityCoverFlowStream.selectedDevice.statusCode != 2)) {
            view.setVisibility(View.VISIBLE);
        }
        View emptyTextView = stream.emptyClipsText;
        if (emptyTextView != null) {
            // The empty-clips text always starts hidden on a fresh load.
            emptyTextView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = stream.eventsRecycler;
        // Without a RecyclerView, neither the adapter nor the scroll listener is attached.
        if (recyclerView != null) {
            recyclerView.setAdapter(stream.eventAdapter);
            // The listener is given loadEventsRunnable and layoutManager, which it uses to load
            // more events while scrolling.
            stream.scrollListener = new LoadMoreScrollListener(stream, stream.loadEventsRunnable, stream.layoutManager);
            stream.eventsRecycler.setOnScrollListener(stream.scrollListener);
        }
        // Only a non-null, non-empty thumbs list fills the adapter. In that case the hint is
        // always hidden.
        if ((ActivityCoverFlowStream.selectedDevice.thumbs != null) && (ActivityCoverFlowStream.selectedDevice.thumbs.size() > 0)) {
            stream.runOnUiThread(new RecyclerRefreshTask(stream.events,
                    ActivityCoverFlowStream.selectedDevice.thumbs,
                    stream.eventAdapter,
                    stream.eventsRecycler));
            View hintTextView = stream.hintText;
            if (hintTextView != null) {
                hintTextView.setVisibility(View.GONE);
            }
        } else {
            View hintTextView = stream.hintText;
            // With no thumbs, the hint is shown only for a status other than 2. A status-2 device
            // keeps whatever state it had.
            if ((hintTextView != null) && (ActivityCoverFlowStream.selectedDevice.statusCode != 2) && (hintTextView != null)) {
                hintTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
