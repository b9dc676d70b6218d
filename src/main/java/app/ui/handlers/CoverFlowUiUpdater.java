package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

/**
 * Runnable that updates the cover-flow activity's UI. Mode 0 sets the britetor icon to the full
 * brain image; any other mode hides the label container, the label cancel button and the
 * create-alert text and refreshes the label adapter.
 */
public final class CoverFlowUiUpdater implements Runnable {

    public final int mode;
    public final ActivityCoverFlowStream activity;

    public CoverFlowUiUpdater(ActivityCoverFlowStream activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0:
            ((ImageView) activity.findViewById(R.id.britetor_icon)).setImageResource(R.drawable.full_brain);

            break;
        default:
            activity.labelContainer.setVisibility(View.GONE);
            activity.labelCancelButton.setVisibility(View.GONE);
            // hideIfUnavailable decides what visibility GONE maps to, so the text is not simply
            // hidden.
            activity.createAlertText.setVisibility(ActivityCoverFlowStream.hideIfUnavailable(View.GONE));
            // The adapter is refreshed after hiding the container so its data stays in step.
            activity.labelAdapter.notifyDataSetChanged();

            break;
        }

    }
}
