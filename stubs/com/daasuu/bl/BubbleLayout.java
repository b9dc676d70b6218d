// Stand-in for android-bubble-layout's com.daasuu.bl.BubbleLayout (com.daasuu:BubbleLayout,
// published only on JCenter, which no longer serves it): a FrameLayout drawn as a white rounded
// bubble with a grey outline, padded on the side of its arrow. The arrow itself is not drawn.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private final int arrowSize;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        arrowSize = Math.round(8 * density);
        if (getBackground() == null) {
            final GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
            background.setCornerRadius(4 * density);
            setBackground(background);
        }
        updatePadding(1);
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        updatePadding(-1);
        this.arrowDirection = arrowDirection;
        updatePadding(1);
        return this;
    }

    private void updatePadding(int sign) {
        final int size = sign * arrowSize;
        setPadding(getPaddingLeft() + (arrowDirection == ArrowDirection.LEFT ? size : 0),
            getPaddingTop() + (arrowDirection == ArrowDirection.TOP ? size : 0),
            getPaddingRight() + (arrowDirection == ArrowDirection.RIGHT ? size : 0),
            getPaddingBottom() + (arrowDirection == ArrowDirection.BOTTOM ? size : 0));
    }
}
