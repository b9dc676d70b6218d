/*
 * Clickable text span that removes the public clip from the selected group and switches the link
 * row back to its submit state: the submit text is shown and the chart, edit and remove links are
 * hidden.
 */
package com.pelvilor.manythingviewer.Activities;

import android.text.style.ClickableSpan;
import android.view.View;

import app.core2.AnalyticsLogger;
import app.ui.handlers.BaseActivity;

public final class ClipRemoveClickSpan extends ClickableSpan
{
    public final ActivityPublicClipFlow flow;

    public ClipRemoveClickSpan
    (
        ActivityPublicClipFlow flow
    )
    {
        this.flow = flow;
    }

    @Override
    public final void onClick(View view)
    {
        AnalyticsLogger.logButtonClick("clip_details_remove_b");
        // The task is queued on the same group object whose event position and offset the next two
        // lines reset to zero.
        flow.new EditClipTask(BaseActivity.selectedGroup).execute();
        BaseActivity.selectedGroup.eventPosition = 0;
        BaseActivity.selectedGroup.eventOffset = 0;
        flow.submitPublicClipText.setVisibility(View.VISIBLE);
        flow.chartText.setVisibility(View.GONE);
        flow.editText.setVisibility(View.GONE);
        flow.removeText.setVisibility(View.GONE);
    }
}
