package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import app.core2.ProductItem;

/**
 * Click on a plan's price button in ActivityMyPlan: starts the store purchase of that product.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final ActivityMyPlan activity;
    public final ProductItem product;

    public SubscriptionClickListener(ActivityMyPlan activity, ProductItem product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        ActivityMyPlan.startPurchase(activity, product);
    }
}
