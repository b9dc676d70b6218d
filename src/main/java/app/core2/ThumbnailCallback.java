package app.core2;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.imaging.ImageLoadListener;

public final class ThumbnailCallback extends ImageLoadListener
{
    public final HighResImageLoader holder;

    public ThumbnailCallback(HighResImageLoader holder)
    {
        this.holder = holder;
    }

    @Override
    public void onStart(ImageView imageView)
    {
    }

    @Override
    public void showPlaceholder()
    {
        holder.imageView.setImageResource(R.drawable.nocamera);
    }

    @Override
    public void onSuccess(ImageView imageView, Bitmap bitmap)
    {
        View image = holder.imageView;

        DisplayMetrics resources = PelvilorApplication.appContext.getResources().getDisplayMetrics();
        image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources);
        image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, resources);
        image.requestLayout();
    }
}
