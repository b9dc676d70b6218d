/*
 * Click handler for the public clip screen that inflates the information bubble, stores its text
 * view in infoText with the regular font, and shows it centred (gravity 17) over the clicked
 * view's window.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

public final class InfoPopupOpener implements View.OnClickListener {
    public final ActivityPublicClipFlow flow;

    public InfoPopupOpener(ActivityPublicClipFlow activityPublicClipFlow) {
        this.flow = activityPublicClipFlow;
    }

    @Override
    public final void onClick(View view) {
        ActivityPublicClipFlow activityPublicClipFlow = this.flow;
        BubbleLayout bubbleLayoutOpenBubble = (BubbleLayout) LayoutInflater.from(activityPublicClipFlow).inflate(R.layout.custom_information_sharing_popup, null);
        PopupWindow allArrowLeftPopup = BubblePopupHelper.create(activityPublicClipFlow, bubbleLayoutOpenBubble);
        activityPublicClipFlow.infoText = (TextView) bubbleLayoutOpenBubble.findViewById(R.id.infoText);
        activityPublicClipFlow.infoText.setTypeface(activityPublicClipFlow.regularFont);
        allArrowLeftPopup.showAtLocation(view, 17, 0, 0);
        // No dismiss listener is set here, so the overlay stays visible after the popup closes
        // until something else hides it, such as ClipHideClickListener on the same activity.
        activityPublicClipFlow.transparentOverlay.setVisibility(0);
    }
}
