package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * EventImageCallback - Callback for image loading events
 *
 * Handles async image loading:
 * - Started: Set default "no camera" icon
 * - Failed: Hide loading progress bar
 * - Loaded: Calculate aspect ratio from bitmap dimensions
 */
public final class EventImageCallback extends SimpleImageLoadingListener {

    public final ActivityEventFlow flow;

    public EventImageCallback(ActivityEventFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        flow.thumbnailView.setImageResource(R.drawable.nocamera);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View target, FailReason failReason) {
        flow.loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View target, Bitmap loadedImage) {
        // Both sides are floats, so the ratio keeps its fraction: 1920x1080 gives about 1.78.
        float imageWidth = loadedImage.getWidth();
        float imageHeight = loadedImage.getHeight();
        flow.mediaPlayer.aspectRatio = imageWidth / imageHeight;
    }
}
