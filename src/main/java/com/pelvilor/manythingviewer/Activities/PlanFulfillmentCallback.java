/*
 * Purchase callback that completes an in-app purchase tied to one receipt. On the UI thread it
 * refreshes camera availability and the plan summary, records the bought SKU as the only owned
 * one, rebuilds the subscription views and clears the pending purchase state. It then tells
 * PurchasingService that the receipt is fulfilled.
 */
package com.pelvilor.manythingviewer.Activities;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;

import app.core2.AccountManager;
import app.core2.AccountPlan;
import app.ui.handlers.BaseActivity;

public final class PlanFulfillmentCallback implements ActivityMyPlan.PurchaseCallback
{
    public final ActivityMyPlan plan;
    public final Receipt receipt;

    public PlanFulfillmentCallback(ActivityMyPlan plan, Receipt receipt)
    {
        this.plan = plan;
        this.receipt = receipt;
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
                // The owned set is null-guarded here and reset to hold only the new SKU, so the
                // views built next show that single subscription.
                if (plan.ownedSkuKeys != null) {
                    plan.ownedSkuKeys.clear();
                    plan.ownedSkuKeys.add(sku);
                }
                plan.buildSubscriptionViews();
                ActivityMyPlan.clearPurchaseDetails();
                ActivityMyPlan.purchaseInProgress = false;
                // Fulfillment and the warning dialog share one catch of Throwable, so a failure in
                // either leaves the state changes above in place.
                try {
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    AccountPlan accountPlan = AccountManager.instance.accountLimits;
                    // The provider before this purchase (kept in name by PurchaseRequest) equal to the
                    // new one shows the existing-subscription warning.
                    if (accountPlan.name.equals(accountPlan.provider)) {
                        BaseActivity.currentActivity.showErrorDialog(10, "Existing Subscription?",
                                "If you already have a Camvista subscription via Amazon, please cancel your previous subscription.");
                    }
                }
                catch (Throwable ex) {
                    ex.getMessage();
                }
            }
        };
        plan.runOnUiThread(runnable);
    }
}
