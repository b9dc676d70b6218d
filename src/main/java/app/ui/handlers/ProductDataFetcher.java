/*
 * Asks the Amazon in-app purchasing service for product data on every SKU in the plan activity's
 * skuSet. The response arrives later through the service's purchasing listener.
 */
package app.ui.handlers;

import com.amazon.device.iap.PurchasingService;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

public final class ProductDataFetcher implements Runnable {
    public final ActivityMyPlan plan;

    public ProductDataFetcher(ActivityMyPlan activityMyPlan) {
        this.plan = activityMyPlan;
    }

    @Override
    public final void run() {
        PurchasingService.getProductData(this.plan.skuSet);
    }
}
