/*
 * Removes a view from the public clip flow's container once its animation ends, then clears the
 * activity's transitioning flag. The removal is posted with a 1 ms delay instead of being done
 * inside onAnimationEnd, so it runs after the current animation callback has returned.
 */
package app.ui.handlers;

import android.view.View;
import android.view.animation.Animation;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public final class RemoveViewAnimationListener implements Animation.AnimationListener {
    public final ActivityPublicClipFlow activity;
    public final View viewToRemove;
    
    public RemoveViewAnimationListener(ActivityPublicClipFlow activity, View viewToRemove) {
        this.activity = activity;
        this.viewToRemove = viewToRemove;
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.clipContainer.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.clipContainer.removeView(viewToRemove);
                // transitioning is reset only after the view has been removed.
                activity.transitioning = false;
            }
        }, 1L);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
