/*
 * Copies a switch's checked state into the bound device's loggedIn flag, so the list row's toggle
 * writes straight to its CameraDevice.
 */
package app.camera3;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CameraDevice device;

    public CheckedChangeListener(CameraDevice device) {
        this.device = device;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        device.loggedIn = isChecked;
    }

}
