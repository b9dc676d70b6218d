/*
 * Requests the current user's data from the Amazon purchasing service; the response arrives later
 * through its listener.
 */
package app.ui.handlers;

import com.amazon.device.iap.PurchasingService;

public final class UserDataFetcher implements Runnable {
    @Override
    public final void run() {
        PurchasingService.getUserData();
    }
}
