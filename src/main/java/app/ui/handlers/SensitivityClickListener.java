package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySetThreshold;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * Opens the threshold screen from the settings screen.
 */
public final class SensitivityClickListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;

    public SensitivityClickListener(ActivitySettingsNew settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The "mode" extra of 0 opens ActivitySetThreshold on the motion sensitivity, from
        // the motion detection rows of the settings.
        settingsActivity.startActivity(new Intent(settingsActivity,
                ActivitySetThreshold.class).putExtra("mode", 0));
    }
}
