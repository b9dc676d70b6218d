/*
 * Adds two swipe buttons to rows of the cover flow stream's event list. The first is a red "delete
 * all" button and the second an orange "delete" button, and each listener receives this builder.
 * When a swipe becomes active or idle, the builder sets stream.refreshNeeded to true or false and
 * then calls the stream's updateRecordingFlag.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import app.core2.SwipeActionHelper;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

/**
 * Swipe buttons for deleting items in the cover flow stream
 */
public final class DeleteMenuBuilder extends SwipeActionHelper {

    public final ActivityCoverFlowStream stream;

    public DeleteMenuBuilder(ActivityCoverFlowStream stream, Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.stream = stream;
    }

    @Override
    public void createButtons(ArrayList buffer) {
        // Button order matters to the helper's layout: delete-all is added first, then the single
        // delete.
        buffer.add(new SwipeButton(PelvilorUtils.getTranslatedString(stream.getBaseContext(),
                R.string.delete_all), Color.parseColor("#FF3C30"), new DeleteAllEventsListener(this)));
        buffer.add(new SwipeButton(PelvilorUtils.getTranslatedString(stream.getBaseContext(),
                R.string.delete), Color.parseColor("#EE8632"), new DeleteItemListener(this)));
    }


    @Override
    public void onSwipeIdle() {
        // The flag is set before updateRecordingFlag runs, so that call sees the new swipe state.
        stream.refreshNeeded = Boolean.FALSE;
        stream.updateRecordingFlag();
    }

    @Override
    public void onSwipeActive() {
        stream.refreshNeeded = Boolean.TRUE;
        stream.updateRecordingFlag();
    }

}
