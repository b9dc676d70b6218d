/*
 * Listener for a Universal Image Loader request that works on the holder's ImageView. When loading
 * starts it shows a placeholder drawable. When loading completes it resizes the view to 48 by 27
 * dp and requests a new layout. A failure does nothing, so the placeholder stays. It always
 * changes holder.imageView, not the view passed in, and does not touch the loaded bitmap.
 */
package app.core2;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ThumbnailCallback extends SimpleImageLoadingListener
{
    public final HighResImageLoader holder;

    public ThumbnailCallback(HighResImageLoader holder)
    {
        this.holder = holder;
    }

    @Override
    public void onLoadingFailed(String imageUri, View imageView, FailReason failReason)
    {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
        holder.imageView.setImageResource(R.drawable.nocamera);
    }

    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap)
    {
        View image = holder.imageView;

        DisplayMetrics resources = PelvilorApplication.appContext.getResources().getDisplayMetrics();
        // applyDimension converts dp to pixels using the display density. At density 2.0, for
        // example, 48 dp becomes 96 px and 27 dp becomes 54 px, and the int cast truncates any
        // fraction.
        image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources);
        image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, resources);
        // Changing LayoutParams fields in place does not trigger a new layout, so it must be
        // requested here.
        image.requestLayout();
    }
}
