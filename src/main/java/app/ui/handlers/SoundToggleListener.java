package app.ui.handlers;

import android.widget.CompoundButton;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

/**
 * The device screen's alert sound switch: stores "PlaySoundOnAlert" in the device's settings,
 * where the screen reads it back when it refreshes, and sends it to the camera, which plays the
 * recorded message on an alert.
 */
public final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ActivityCoverFlowStream stream;

    public SoundToggleListener(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        stream.settingsManager.prefs.edit().putBoolean("PlaySoundOnAlert", isChecked)
                .putString("LastSetBy", stream.settingsManager.getDeviceName()).commit();
        stream.settingsManager.sendSettings(new String[]{"PlaySoundOnAlert", "LastSetBy"});
    }
}
