package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.core2.InfoDialogFragment;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

/**
 * Google Play counterpart of PurchaseClickListener for the "to change your subscription" dialog
 * shown to a PayPal-billed account: button 0 (continue) takes the user to the app's Play Store
 * page, as the plan screen's "manage subscriptions" link does; any other button just closes.
 */
public final class PlanDialogListener implements InfoDialogFragment.DialogListener {
    public final ActivityMyPlan activity;

    public PlanDialogListener(ActivityMyPlan activity) {
        this.activity = activity;
    }

    @Override
    public final void onClosed(int i) {
        if (i == 0) {
            String appPackageName = this.activity.getPackageName();
            try {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public final void onShown() {
    }
}
