/*
 * Click handler for the event flow screen that opens an information bubble popup centred over the
 * clicked view's window and shows the transparent overlay while it is open.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

public final class InfoPopupClickListener implements View.OnClickListener {
    public final ActivityEventFlow flow;

    public InfoPopupClickListener(ActivityEventFlow activityEventFlow) {
        this.flow = activityEventFlow;
    }

    @Override
    public final void onClick(View view) {
        ActivityEventFlow activityEventFlow = this.flow;
        BubbleLayout bubbleLayoutOpenBubble = (BubbleLayout) LayoutInflater.from(activityEventFlow).inflate(R.layout.custom_information_sharing_popup, null);
        PopupWindow allArrowLeftPopup = BubblePopupHelper.create(activityEventFlow, bubbleLayoutOpenBubble);
        // Each click inflates a new bubble, so eventLabel is pointed at the text view of the
        // newest popup.
        activityEventFlow.eventLabel = (TextView) bubbleLayoutOpenBubble.findViewById(R.id.infoText);
        activityEventFlow.eventLabel.setTypeface(activityEventFlow.mainTypeface);
        // Gravity 17 is Gravity.CENTER; the clicked view only supplies the window, and both
        // offsets are 0.
        allArrowLeftPopup.showAtLocation(view, 17, 0, 0);
        activityEventFlow.transparentOverlay.setVisibility(0);
        // The overlay made visible above is hidden again when the popup is dismissed, however that
        // happens.
        allArrowLeftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                InfoPopupClickListener listener = InfoPopupClickListener.this;
                if (listener.flow.transparentOverlay.getVisibility() == 0) {
                    listener.flow.transparentOverlay.setVisibility(8);
                }
            }
        });
    }
}
