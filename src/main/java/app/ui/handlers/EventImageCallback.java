package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

import app.imaging.ImageLoadListener;

/**
 * EventImageCallback - Callback for image loading events
 *
 * Handles async image loading:
 * - Failed: Set default "no camera" icon
 * - Finished: Hide loading progress bar
 * - Loaded: Calculate aspect ratio from bitmap dimensions
 */
public final class EventImageCallback extends ImageLoadListener {

    public final ActivityEventFlow flow;

    public EventImageCallback(ActivityEventFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onLoadFailed() {
        flow.thumbnailView.setImageResource(R.drawable.nocamera);
    }

    @Override
    public final void onLoadFinished(ImageView target) {
        flow.loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onBitmapLoaded(ImageView target, Bitmap loadedImage) {
        // Both sides are floats, so the ratio keeps its fraction: 1920x1080 gives about 1.78.
        float imageWidth = loadedImage.getWidth();
        float imageHeight = loadedImage.getHeight();
        flow.mediaPlayer.aspectRatio = imageWidth / imageHeight;
    }
}
