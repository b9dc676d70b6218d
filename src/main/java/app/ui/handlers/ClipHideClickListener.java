/*
 * Click handler for the public clip screen that hides its transparent overlay. Visibility 0 is
 * View.VISIBLE and 8 is View.GONE, so a click on an overlay that is already hidden or invisible
 * changes nothing.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public final class ClipHideClickListener implements View.OnClickListener {
    public final ActivityPublicClipFlow flow;

    public ClipHideClickListener(ActivityPublicClipFlow activityPublicClipFlow) {
        this.flow = activityPublicClipFlow;
    }

    @Override
    public final void onClick(View view) {
        ActivityPublicClipFlow activityPublicClipFlow = this.flow;
        if (activityPublicClipFlow.transparentOverlay.getVisibility() == 0) {
            activityPublicClipFlow.transparentOverlay.setVisibility(8);
        }
    }
}
