/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling is never reached.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
