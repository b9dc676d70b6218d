/*
 * Shows a row's progress bar in place of its thumbnail while ClipAdapter's image request runs. It
 * restores the thumbnail when the load either fails or completes. The holder passed in is the one
 * for the row being bound.
 */
package app.clip;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ThumbnailLoadCallback extends SimpleImageLoadingListener {
    public final ClipAdapter.ClipViewHolder holder;

    public ThumbnailLoadCallback(ClipAdapter.ClipViewHolder clipViewHolder) {
        this.holder = clipViewHolder;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        // 8 is View.GONE and 0 is View.VISIBLE. The spinner takes the thumbnail's place.
        this.holder.thumbView.setVisibility(8);
        this.holder.progressBar.setVisibility(0);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
        // On failure the thumbnail view shows again, holding whatever image the loader left in it.
        this.holder.thumbView.setVisibility(0);
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
        this.holder.thumbView.setVisibility(0);
        this.holder.progressBar.setVisibility(8);
    }
}
