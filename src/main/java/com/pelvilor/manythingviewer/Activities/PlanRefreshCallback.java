/*
 * Purchase callback that, on the UI thread, refreshes camera availability and the plan summary,
 * makes the bought SKU the only owned one, rebuilds the subscription views and clears the pending
 * purchase state.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.handlers.BaseActivity;

public final class PlanRefreshCallback implements ActivityMyPlan.PurchaseCallback
{
    public final ActivityMyPlan plan;

    public PlanRefreshCallback(ActivityMyPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public final void onPurchaseComplete(final String sku, String productId)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public final void run()
            {
                BaseActivity.refreshCameraAvailability();
                try {
                    plan.updatePlanSummary();
                }
                catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // ownedSkuKeys is not null-checked here, so it must already exist when this
                // callback fires.
                plan.ownedSkuKeys.clear();
                plan.ownedSkuKeys.add(sku);
                plan.buildSubscriptionViews();
                ActivityMyPlan.clearPurchaseDetails();
                ActivityMyPlan.purchaseInProgress = false;
            }
        };
        plan.runOnUiThread(runnable);
    }
}
