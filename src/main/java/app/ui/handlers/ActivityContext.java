package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import app.pelvilor.util.PurchaseHandler;

/**
 * The plan screen as seen by the purchase handler: stored receipts are fulfilled through it.
 */
public final class ActivityContext implements PurchaseHandler.PurchaseHost {
    public final ActivityMyPlan activity;

    public ActivityContext(ActivityMyPlan activity) {
        this.activity = activity;
    }
}
