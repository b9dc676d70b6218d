package app.ui.handlers;

import com.amazon.device.iap.PurchasingService;

/**
 * Asks Amazon again for the purchase updates after a failed request; the result is delivered to the
 * registered purchasing listener.
 */
public final class PurchaseRetryTask implements Runnable {
    @Override
    public final void run() {
        PurchasingService.getPurchaseUpdates(false);
    }
}
