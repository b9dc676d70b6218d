/*
 * Store connection callback for the plan screen's subscription loader that asks the active store
 * for product details of the upgrade plans. The install source picks the path. Source 1 queries
 * SKU details through the billing client, source 2 sends the SKU set to PurchasingService, and any
 * other source sends no request.
 */
package com.pelvilor.manythingviewer.Activities;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.callbacks.CallbackRouter;
import store.StoreConnection;
import app.pelvilor.util.PelvilorUtils;

public final class PlanProductsCallback implements StoreConnection.RequestCallback
{
    public final ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker task;

    public PlanProductsCallback(ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker owner)
    {
        task = owner;
    }

    @Override
    public final void onSetupResult(boolean success)
    {
        if (!success) {
            try {
                // Without upgrade ids there is nothing to query, so plan error 2 is shown.
                if (task.loader.plan.upgradeIds == null)
                    task.loader.showPlanError(2);
                else {
                    if (PelvilorUtils.getInstallSource() == 1) {
                        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                        List<String> skuList = task.loader.plan.buildSkuList(task.loader.plan.upgradeIds);
                        // The SKU list is copied into an ArrayList for the builder, and the query
                        // asks for the in-app product type.
                        builder.setSkusList(new ArrayList<>(skuList));
                        builder.setType("inapp");
                        task.loader.plan.billingClient.querySkuDetailsAsync(builder.build(), new CallbackRouter
                                (8, this));
                    }
                    else if (PelvilorUtils.getInstallSource() == 2) {
                        boolean inProgress = ActivityMyPlan.purchaseInProgress;
                        // The SKU set is stored on the plan as well as passed to getProductData.
                        task.loader.plan.skuSet = new HashSet<>
                                (task.loader.plan.buildSkuList(task.loader.plan.upgradeIds));
                        PurchasingService.getProductData(task.loader.plan.skuSet);
                    }
                }
            }
            catch (Exception ignored) {
                task.loader.showPlanError(5);
            }
        }
        else task.loader.showPlanError(3);
    }

    @Override
    public final void onDisconnected(){}
}
