package app.ui.handlers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core2.AnalyticsLogger;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

/**
 * Toggles the information popup on the public clip creation screen. The first click inflates
 * and shows the information bubble together with the overlay; the next click hides the overlay
 * again.
 */
public final class PublicClipInfoToggleListener implements View.OnClickListener {

    public final ActivityPublicClipCreation activity;

    public PublicClipInfoToggleListener(ActivityPublicClipCreation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag flips on every click, so clicks alternate between showing the bubble and hiding
        // the overlay; the second click leaves the popup window itself to its own dismissal.
        if (!activity.initialised) {
            AnalyticsLogger.logButtonClick("submit_clip_info_b");
            LayoutInflater inflater = LayoutInflater.from(activity);
            // inflate popup layout (not including in parent view)
            BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(R.layout.custom_public_clip_information_popup, null);
            PopupWindow popupWindow = BubblePopupHelper.create(activity, bubbleLayout);
            TextView infoTitle = bubbleLayout.findViewById(R.id.infoText);
            infoTitle.setTypeface(null);
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            activity.transparentOverlay.setVisibility(View.VISIBLE);
            // Set only after the popup is shown, so a failure while inflating leaves the next
            // click retrying the show branch.
            activity.initialised = true;
        } else {
            // hide the overlay on the next click
            activity.transparentOverlay.setVisibility(View.GONE);
            activity.initialised = false;
        }
    }
}
