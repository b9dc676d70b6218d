package com.pelvilor.manythingviewer.Activities;

import billing.BillingListener;
import billing.BillingResult;

/**
 * Starts price loading once billing connects; any other response code shows plan error 6.
 */
public final class PlanBillingListener implements BillingListener
{
    public final ActivityMyPlan plan;

    public PlanBillingListener(ActivityMyPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public final void onBillingResult(BillingResult billingResult)
    {
        // Response code 0 is success.
        if (billingResult.responseCode == 0)
            plan.priceLoader.start();
        else plan.priceLoader.showPlanError(6);
    }
}
