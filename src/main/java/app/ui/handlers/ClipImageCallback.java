/*
 * Image-loading listener for a public clip's thumbnail. When loading starts, the thumbnail shows
 * the nocamera drawable; when loading fails, the loading bar is hidden.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ClipImageCallback extends SimpleImageLoadingListener {
    public final ActivityPublicClipFlow flow;

    public ClipImageCallback(ActivityPublicClipFlow flow){
        this.flow = flow;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view){
        flow.thumbImage.setImageResource(R.drawable.nocamera);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason){
        flow.loadingBar.setVisibility(View.GONE);
    }

    /**
     * On success the views and the loading bar are left as they are, and the bitmap is not applied
     * here.
     */
    @Override
    public final void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap){
    }
}
