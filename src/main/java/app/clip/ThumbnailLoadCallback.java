package app.clip;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.imageload.ImageLoadListener;

/**
 * Swaps a row's thumbnail and spinner while its image is fetched over the network.
 */
public final class ThumbnailLoadCallback extends ImageLoadListener {
    public final ClipAdapter.ClipViewHolder holder;

    public ThumbnailLoadCallback(ClipAdapter.ClipViewHolder clipViewHolder) {
        this.holder = clipViewHolder;
    }

    @Override
    public final void onLoadNetworkStarted() {
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.holder.thumbView.setVisibility(8);
        this.holder.progressBar.setVisibility(0);
    }

    @Override
    public final void onLoadNetworkFailed(ImageView imageView) {
        // On failure the thumbnail is shown again so the placeholder image set by the loader is
        // visible.
        this.holder.thumbView.setVisibility(0);
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public final void onLoadNetworkComplete(ImageView imageView, Bitmap bitmap) {
        this.holder.thumbView.setVisibility(0);
        this.holder.progressBar.setVisibility(8);
    }
}
