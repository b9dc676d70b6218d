/*
 * Serves as the callback for a device's settings fetch. onFetchResult starts the settings activity
 * only when the fetch did not fail, and clears device.audioEnabled in either case. A dismissal
 * does nothing.
 */
package app.clip;

import android.content.Intent;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import app.core2.CameraDevice;
import app.core2.SettingsSync;

/**
 * Settings fetch callback; on a successful fetch it opens the settings screen on menu screen 0.
 */
public final class SettingsRedirectListener implements SettingsSync.SettingsCallback {
    /**
     * The adapter supplies the activity used to start the settings screen.
     */
    public final DeviceListAdapter adapter;
    public final CameraDevice device;

    public SettingsRedirectListener(DeviceListAdapter adapter, CameraDevice device) {
        this.adapter = adapter;
        this.device = device;
    }
    
    @Override
    public void onFetchResult(boolean failed) {
        if (!failed) {
            adapter.activity.startActivity((new Intent(adapter.activity, ActivitySettingsNew.class)).
                    putExtra("menuScreen", 0));
        }
        device.audioEnabled = false;
    }
    
    @Override
    public void onDismissed() {
    }
}
