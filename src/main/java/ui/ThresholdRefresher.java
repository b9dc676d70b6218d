package ui;

import com.pelvilor.manythingviewer.Activities.ActivitySetThreshold;

import app.pelvilor.util.PelvilorUtils;

/**
 * Puts the sensitivity screen's controls in line with the stored preference: a stored value v
 * (1 to 10) is seek bar progress (v - 1) * 10, the inverse of the screen's seek bar listener.
 */
public final class ThresholdRefresher implements Runnable {
    public final ActivitySetThreshold activity;

    public ThresholdRefresher(ActivitySetThreshold activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int value = PelvilorUtils.getPreferenceInt(activity.prefs, activity.prefKey);
        activity.seekBar.setProgress((value - 1) * 10);
        activity.valueText.setText(Integer.toString((activity.seekBar.getProgress() / 10) + 1));
    }
}
