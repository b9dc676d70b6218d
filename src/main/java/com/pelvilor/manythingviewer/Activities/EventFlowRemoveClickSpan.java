/*
 * Clickable span on the event details screen that removes the clip for the selected camera's
 * model, resets its event position and offset to zero, and hides the share, info, chart, edit and
 * remove controls.
 */
package com.pelvilor.manythingviewer.Activities;

import android.text.style.ClickableSpan;
import android.view.View;

import app.core2.AnalyticsLogger;
import app.ui.handlers.BaseActivity;

public final class EventFlowRemoveClickSpan extends ClickableSpan
{
    public final ActivityEventFlow flow;

    public EventFlowRemoveClickSpan
    (
        ActivityEventFlow flow
    )
    {
        this.flow = flow;
    }

    @Override
    public final void onClick(View view)
    {
        AnalyticsLogger.logButtonClick("event_details_remove_b");
        // The task gets the same model object that is zeroed right after it is queued.
        flow.new EditClipTask(BaseActivity.selectedCamera.model).execute();
        BaseActivity.selectedCamera.model.eventPosition = 0;
        BaseActivity.selectedCamera.model.eventOffset = 0;
        flow.shareClipButton.setVisibility(View.GONE);
        flow.infoIcon.setVisibility(View.GONE);
        flow.clipChartText.setVisibility(View.GONE);
        flow.editLinkText.setVisibility(View.GONE);
        flow.removeLinkText.setVisibility(View.GONE);
    }
}
