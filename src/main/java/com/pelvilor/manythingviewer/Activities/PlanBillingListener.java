/*
 * Billing client setup listener for the plan screen. On success it starts the price loader, and on
 * any other result it shows plan error 6.
 */
package com.pelvilor.manythingviewer.Activities;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class PlanBillingListener implements BillingClientStateListener
{
    public final ActivityMyPlan plan;

    public PlanBillingListener(ActivityMyPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult)
    {
        // Response code 0 is the billing library's OK code.
        if (billingResult.getResponseCode() == 0)
            plan.priceLoader.start();
        else plan.priceLoader.showPlanError(6);
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
    }
}
