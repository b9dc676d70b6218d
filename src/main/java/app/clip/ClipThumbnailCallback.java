package app.clip;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.imageload.ImageLoadListener;

/**
 * For device rows, only hides the spinner once the thumbnail load ends, successfully or not.
 */
public final class ClipThumbnailCallback extends ImageLoadListener {
    public final DeviceListAdapter.DeviceViewHolder holder;

    public ClipThumbnailCallback(DeviceListAdapter.DeviceViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadNetworkStarted() {
    }

    @Override
    public final void onLoadNetworkFailed(ImageView imageView) {
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public final void onLoadNetworkComplete(ImageView imageView, Bitmap bitmap) {
        this.holder.progressBar.setVisibility(8);
    }
}
