/*
 * Reloads the plan summary of the screen that owns the subscription worker, printing the stack
 * trace of any exception instead of letting it escape run().
 */
package com.pelvilor.manythingviewer.Activities;

public final class PlanReloadRunnable implements Runnable
{
    public final ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker task;

    public PlanReloadRunnable(ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker owner)
    {
        task = owner;
    }

    @Override
    public final void run()
    {
        try {
            task.loader.plan.updatePlanSummary();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
