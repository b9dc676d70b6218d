/*
 * A ProgressBar whose indeterminate drawable is always replaced by one resource: a rotating
 * gradient whose colours come from the current account's gradientStart and gradientEnd.
 */
package com.pelvilor.manythingviewer.Classes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import config.AppConfig;

import com.pelvilor.manythingviewer.R;

import account.Account;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        // The argument d is ignored; the resource must be a RotateDrawable wrapping a
        // GradientDrawable, or the casts throw ClassCastException.
        Drawable drawable = getResources().getDrawable(R.layout.shape_videoloft_circular_progress_bar);
        RotateDrawable rotateDrawable = (RotateDrawable) drawable;
        GradientDrawable gradientDrawable = (GradientDrawable) rotateDrawable.getDrawable();
        // The account colours are read on each call, so whatever account AppConfig holds at that
        // moment sets the gradient.
        gradientDrawable.setColors(new int[]{((Account) AppConfig.getAccount()).colours.gradientStart, ((Account) AppConfig.getAccount()).colours.gradientEnd});
        super.setIndeterminateDrawable(drawable);
    }
}
