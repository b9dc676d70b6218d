/*
 * Background thread that waits until the masking surface is no longer being dragged. It then
 * resizes the detection-zone view once to the bitmap's width-to-height ratio, checking every 100
 * ms.
 */
package app.ui.handlers;

import android.graphics.Bitmap;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;

public final class DetectionZoneAspectUpdater extends Thread {
    public final SnapshotLoader owner;
    public final Bitmap bitmap;

    public DetectionZoneAspectUpdater(SnapshotLoader snapshotLoader, Bitmap bitmap) {
        this.owner = snapshotLoader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int i = 0;
        // The loop ends only after one resize, and it still sleeps once more before exiting.
        // Interruptions are swallowed, so an interrupt does not end the wait.
        while (i == 0) {
            ActivitySetDetectionZones zones = this.owner.zones;
            if (!zones.maskingSurface.dragging) {
                // Float division keeps the fraction: a 640x480 bitmap gives 1.333, not 1.
                ActivitySetDetectionZones.resizeToAspect(zones, ((float) this.bitmap.getWidth()) / ((float) this.bitmap.getHeight()));
                i = 1;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException unused) {
            }
        }
    }
}
