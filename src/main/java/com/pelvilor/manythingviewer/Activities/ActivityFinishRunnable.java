/*
 * Closes the activity held by a clip creation task when run, catching any RuntimeException that
 * finish() throws so the posting thread keeps going.
 */
package com.pelvilor.manythingviewer.Activities;

public final class ActivityFinishRunnable implements Runnable
{
    public final ActivityPublicClipCreation.CreateClipTask owner;

    public ActivityFinishRunnable(ActivityPublicClipCreation.CreateClipTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try {
            owner.activity.finish();
        }
        catch (RuntimeException ex) {
            ex.toString();
        }
    }
}
