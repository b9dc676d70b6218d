package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;

/**
 * A tap on the transparent overlay behind the clip information bubble hides the overlay, so the
 * next tap on the info icon shows the bubble again (as PublicClipInfoToggleListener's hide branch).
 */
public final class OverlayClickListener implements View.OnClickListener {
    public final ActivityPublicClipCreation activity;

    public OverlayClickListener(ActivityPublicClipCreation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.transparentOverlay.setVisibility(View.GONE);
        activity.initialised = false;
    }
}
