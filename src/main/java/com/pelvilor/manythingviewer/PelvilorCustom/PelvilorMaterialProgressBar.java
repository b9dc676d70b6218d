/*
 * Shows progress as a filled bar: setProgress draws a rectangle across part of a new bitmap the
 * size of the view and sets that bitmap as the image.
 */
package com.pelvilor.manythingviewer.PelvilorCustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PelvilorMaterialProgressBar extends AppCompatImageView {

    public PelvilorMaterialProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(final int progress) {
        // createBitmap throws IllegalArgumentException when the width or height is 0, so this
        // needs a view that has been laid out.
        final Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final int max = this.getWidth();
        // progress is read as a percentage of the width; width 500 and progress 37 give 5 * 37 =
        // 185.0, rounded up to a right edge of 185.
        final float calculatedProgress = (max / 100f) * progress;
        final Rect rect = new Rect(0,0, (int) Math.ceil(calculatedProgress), this.getHeight());
        final Paint paint = new Paint();
        paint.setColor(Color.parseColor("#275efc"));
        canvas.drawRect(rect, paint);
        this.setImageBitmap(bitmap);
        String.format("rect top %s bottom %s right %s left %s", rect.top, rect.bottom, rect.right, rect.left);
    }
}
