/*
 * Runnable that installs a TouchDelegate on delegateView, so touches in a rectangle taken from
 * target's hit area are sent to target.
 */
package app.pelvilor.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

public final class TouchAreaExpander implements Runnable {
    public final int extraPadding;
    public final View target;
    public final View delegateView;

    public TouchAreaExpander(ImageView imageView, View view, int i) {
        this.target = imageView;
        this.extraPadding = i;
        this.delegateView = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        Rect rect = new Rect();
        // getHitRect is in the parent's coordinates and is empty before layout, so this needs to
        // run after target is laid out.
        this.target.getHitRect(rect);
        // All four edges move by the same amount, which shifts the area without resizing it:
        // (0,0,40,40) with padding 10 becomes (10,10,50,50).
        rect.top += this.extraPadding;
        rect.left += this.extraPadding;
        rect.right += this.extraPadding;
        rect.bottom += this.extraPadding;
        TouchDelegate touchDelegate = new TouchDelegate(rect, this.target);
        this.delegateView.setTouchDelegate(touchDelegate);
    }
}
