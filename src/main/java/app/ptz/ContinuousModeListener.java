/*
 * Reacts to the PTZ mode switch. It halts any movement in progress, records the new mode in the
 * controls and in preferences under "ContinuousModeState", then rebinds the button listeners to
 * match that mode.
 */
package app.ptz;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class ContinuousModeListener implements CompoundButton.OnCheckedChangeListener {
    public final PtzControls controls;
    public final PtzCommands controller;

    public ContinuousModeListener(PtzControls controls, PtzController controller) {
        this.controls = controls;
        this.controller = controller;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        PtzControls controls = this.controls;
        PtzCommands controller = this.controller;
        controls.getClass();
        // Stops first so that a continuous move started under the old bindings does not keep
        // running once those buttons change behaviour.
        if (controller.isMoving()) {
            controller.stop();
        }
        SharedPreferences prefs = controls.preferences;
        if (isChecked) {
            controls.mode = 1;
            // commit() writes synchronously, so the saved state is stored before the listeners are
            // rebound.
            prefs.edit().putBoolean("ContinuousModeState", true).commit();
        } else {
            controls.mode = 0;
            prefs.edit().putBoolean("ContinuousModeState", false).commit();
        }
        // Must come after mode is set, because bindListeners reads mode to choose which listeners
        // to attach.
        controls.bindListeners(controller);
    }
}
