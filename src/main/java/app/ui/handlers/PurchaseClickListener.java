/*
 * Dialog listener that starts an Amazon in-app purchase of its SKU when the dialog closes with
 * result 0. Other results and the shown callback do nothing.
 */
package app.ui.handlers;

import app.core2.InfoDialogFragment;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import java.util.Objects;

public final class PurchaseClickListener implements InfoDialogFragment.DialogListener {
    public final String sku;

    public PurchaseClickListener(String str) {
        this.sku = str;
    }

    @Override
    public final void onClosed(int i) {
        if (i == 0) {
            // purchase returns a request id at once; the outcome comes later through the
            // purchasing listener, not here.
            RequestId purchase = PurchasingService.purchase(this.sku);
            boolean purchaseInProgress = ActivityMyPlan.purchaseInProgress;
            Objects.toString(purchase);
        }
    }

    @Override
    public final void onShown() {
    }
}
