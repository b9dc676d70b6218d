/*
 * Applies two prepared layout parameter sets together: the first to the preview image and the
 * second to the masking surface. As a Runnable it can be posted to the UI thread, where Android
 * requires view changes.
 */
package app.ui.handlers;

import android.widget.FrameLayout;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;

public final class DetectionZoneLayoutUpdater implements Runnable {
    public final ActivitySetDetectionZones zones;
    public final FrameLayout.LayoutParams firstParams;
    public final FrameLayout.LayoutParams secondParams;

    public DetectionZoneLayoutUpdater(ActivitySetDetectionZones activitySetDetectionZones, FrameLayout.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2) {
        this.zones = activitySetDetectionZones;
        this.firstParams = layoutParams;
        this.secondParams = layoutParams2;
    }

    @Override
    public final void run() {
        // Both views change in the same run, so the image and its overlay are resized together.
        this.zones.previewImage.setLayoutParams(this.firstParams);
        this.zones.maskingSurface.setLayoutParams(this.secondParams);
    }
}
