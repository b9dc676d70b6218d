package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * Opens the detection zones screen of the selected device from the settings screen.
 */
public final class DetectionZonesClickListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;

    public DetectionZonesClickListener(ActivitySettingsNew settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.startActivity(new Intent(settingsActivity, ActivitySetDetectionZones.class));
    }
}
