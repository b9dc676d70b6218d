/*
 * When clicked, opens the threshold screen from settings with the int extra "mode" set to 1. It
 * uses startActivity, so no result comes back to the settings screen.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySetThreshold;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * Opens the threshold screen from the settings screen.
 */
public final class OpenThresholdListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;

    public OpenThresholdListener(ActivitySettingsNew settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.startActivity(new Intent(settingsActivity,
                ActivitySetThreshold.class).putExtra("mode", 1));
    }
}
