/*
 * Listens to the slide-in animation of a new media cell and, when it ends, schedules removal of
 * the old cell held in childView through RemoveViewRunnable. navigateEvent creates one listener
 * per swipe with the old cell.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;
import android.view.animation.Animation;

public final class SlideAnimationListener implements Animation.AnimationListener
{
    public final View childView;
    public final ActivityEventFlow flow;

    public SlideAnimationListener(ActivityEventFlow activityEventFlow, View view)
    {
        this.flow = activityEventFlow;
        this.childView = view;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {

    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        //Remove the animating view
        flow.contentLayout.postDelayed(new RemoveViewRunnable(this), 1);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {

    }
}
