// Stand-in for Subsampling Scale Image View's SubsamplingScaleImageView (SSIV is not on this
// project's classpath): shows the image fitted in an ImageView, decoded at a reduced size that
// still covers the screen. It does no tiling, zooming or panning.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Decodes and shows the image; an image that cannot be read leaves the view empty. */
    public final void setImage(ImageSource imageSource) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        try {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(imageSource, bounds);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            setImageBitmap(decode(imageSource, options));
        } catch (IOException | SecurityException e) {
            setImageBitmap(null);
        }
    }

    private Bitmap decode(ImageSource imageSource, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(imageSource.getUri())) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
