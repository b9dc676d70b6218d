package app.schedule.dialog;

import app.scheduling.TriggerSettings;

/**
 * Receives the trigger settings chosen in the trigger settings dialog; the dialog's host activity
 * implements it.
 */
public interface OnTriggerSettingsSelectedListener {
    void onTriggerSettingsSelected(TriggerSettings settings);
}
