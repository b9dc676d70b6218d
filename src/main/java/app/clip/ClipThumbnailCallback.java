/*
 * Image-load listener for a DeviceListAdapter row that hides the row's progress bar once a load
 * fails or completes. Nothing happens when loading starts.
 */
package app.clip;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ClipThumbnailCallback extends SimpleImageLoadingListener {
    public final DeviceListAdapter.DeviceViewHolder holder;

    public ClipThumbnailCallback(DeviceListAdapter.DeviceViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
        // 8 is View.GONE. Failure and success both end the spinner the same way.
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
        this.holder.progressBar.setVisibility(8);
    }
}
