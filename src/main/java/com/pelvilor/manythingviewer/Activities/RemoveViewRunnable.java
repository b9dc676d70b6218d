/*
 * Removes the slid-out media cell from the event screen's content layout and clears isAnimating,
 * which lets navigateEvent accept the next swipe.
 */
package com.pelvilor.manythingviewer.Activities;

public final class RemoveViewRunnable implements Runnable
{
    public final SlideAnimationListener listener;


    public RemoveViewRunnable(SlideAnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.flow.contentLayout.removeView(listener.childView);
        listener.flow.isAnimating = false;
    }
}
