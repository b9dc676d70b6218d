package app.player;

import android.content.Context;
import android.view.TextureView;

/**
 * The video surface of a ZoomableExoPlayerView: a TextureView, so the picture can be scaled and
 * moved through its transform matrix. It carries the zoom limits the touch listener copies.
 */
public class ZoomableImageView extends TextureView {
    // Unzoomed is the smallest scale; four times is the largest.
    public float minScale = 1.0f;
    public float maxScale = 4.0f;

    public ZoomableImageView(Context context) {
        super(context);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }
}
