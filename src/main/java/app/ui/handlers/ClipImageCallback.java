package app.ui.handlers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

import images.ImageLoadListener;

/**
 * Image callback for the clip still: shows a fallback image on failure and hides the spinner when
 * done.
 */
public final class ClipImageCallback extends ImageLoadListener {
    public final ActivityPublicClipFlow flow;

    public ClipImageCallback(ActivityPublicClipFlow flow){
        this.flow = flow;
    }

    @Override
    public final void onLoadFailed(){
        // The loading indicator is not hidden on failure.
        flow.stillImage.setImageResource(R.drawable.nocamera);
    }

    @Override
    public final void onLoadFinished(ImageView view){
        flow.loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public final void onBitmapLoaded(ImageView imageView, Bitmap bitmap){
    }
}
