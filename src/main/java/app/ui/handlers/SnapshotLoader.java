/*
 * Loads a snapshot from a URL into the detection-zone preview using the shared image loader. It
 * then gives the loaded bitmap to DetectionZoneAspectUpdater, which resizes the zone view to the
 * image's shape on a background thread. The activity's uiReady flag acts as a busy marker: it is
 * set when loading starts and cleared on failure, cancellation or completion.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.core2.ImageLoaderHelper;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;

public final class SnapshotLoader implements Runnable {
    public final ActivitySetDetectionZones zones;
    public final String url;

    public SnapshotLoader(ActivitySetDetectionZones activitySetDetectionZones, String str) {
        this.zones = activitySetDetectionZones;
        this.url = str;
    }

    @Override
    public final void run() {
        // A run while a load is still in progress does nothing, because uiReady stays true until
        // one of the ending callbacks clears it.
        if (!this.zones.uiReady) {
            ImageLoaderHelper.getImageLoader().displayImage(this.url, new ImageViewAware(this.zones.previewImage), null, new SimpleImageLoadingListener() {
                @Override
                public final void onLoadingStarted(String imageUri, View view) {
                    SnapshotLoader.this.zones.uiReady = true;
                }

                @Override
                public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    SnapshotLoader.this.zones.uiReady = false;
                }

                @Override
                public final void onLoadingCancelled(String imageUri, View view) {
                    SnapshotLoader.this.zones.uiReady = false;
                }

                @Override
                public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The updater starts before the flag is cleared, so a new load may be allowed
                    // while it is still waiting for a drag to end.
                    new DetectionZoneAspectUpdater(SnapshotLoader.this, bitmap).start();
                    SnapshotLoader.this.zones.uiReady = false;
                }
            });
        }
    }
}
