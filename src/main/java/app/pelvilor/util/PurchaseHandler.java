/*
 * Processes store receipts for the plan screen. handleReceipt passes only non-canceled
 * subscription receipts to savePurchase. savePurchase stores the purchase details in remote
 * preferences and then, unless a purchase is already in progress, sends the purchase for
 * fulfillment on a new thread. updateSession tracks the signed-in store user, and the purchases
 * map holds the plan groups that PurchaseListener builds.
 */
package app.pelvilor.util;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.PlanFulfillmentCallback;

import java.util.Objects;
import java.util.TreeMap;

import app.core.MiscHelpers;
import app.core2.SettingsSync;
import app.live.AppConfig;
import app.session.CountryInfo;
import app.ui.handlers.ActivityContext;

public final class PurchaseHandler {

    public interface PurchaseHost {

    }

    public final PurchaseHost host;
    public CountryInfo session;
    /**
     * Maps a leading digit to a list of ProductItem for that group; PurchaseListener fills it when
     * product data arrives.
     */
    public final TreeMap purchases = new TreeMap<>();

    public PurchaseHandler(ActivityContext host) {
        this.host = host;
    }

    public void handleReceipt(Receipt receipt, UserData userData) {
        String sku;
        // Only SUBSCRIPTION receipts are saved; consumable, entitled and any other type return
        // with no effect.
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                try {
                    // A canceled subscription is ignored, and any exception while saving is
                    // swallowed, so the caller never sees it.
                    if (receipt.isCanceled()) {
                        return;
                    }

                    sku = receipt.getSku();

                    Objects.toString(receipt.toJSON());

                    Objects.toString(userData.toJSON());

                    savePurchase(sku, receipt, userData);
                } catch (Throwable t) {
                    // ignore
                }
                break;

            case CONSUMABLE:
            case ENTITLED:
            default:
                return;
        }
    }

    public void updateSession(String userId, String marketplace) {
        if (userId == null) {
            if (session != null) {
                session = null;
            }
        } else if (session == null || !userId.equals(session.a)) {
            session = new CountryInfo(1, userId, marketplace);
        }
    }

    public void savePurchase(String sku, Receipt receipt, UserData userData) {
        ActivityMyPlan activity = ((ActivityContext) host).activity;
        // Throws NullPointerException if the host has no activity, before anything is saved.
        activity.getClass();
        // With receipt "R1", sku "S", user "U" and marketplace "M", the stored value is
        // "R1,<uid>,S,U,M,new,<time>". commit writes it synchronously, before fulfillment starts.
        String receiptId = receipt.getReceiptId();

        // Fields are saved in this order, separated by commas: receipt id, account uid, sku, user
        // id, marketplace, "new", time in ms. Anything that reads them back depends on the order.
        SettingsSync.remotePrefs()
                .edit()
                .putString("purchaseDetails",
                        MiscHelpers.concatBuilder(receiptId, ",")
                                .append(AppConfig.INSTANCE.uid)
                                .append(",")
                                .append(sku)
                                .append(",")
                                .append(userData.getUserId())
                                .append(",")
                                .append(userData.getMarketplace())
                                .append(",")
                                .append("new")
                                .append(",")
                                .append(System.currentTimeMillis())
                                .toString())
                .commit();

        // If a purchase is already in progress, this one is not sent and only the dialog is
        // dismissed, though its details stay saved.
        if (!ActivityMyPlan.purchaseInProgress) {
            ActivityMyPlan.PurchaseRequest purchaseRequest = new ActivityMyPlan.PurchaseRequest(
                    sku,
                    receipt.getReceiptId(),
                    userData.getUserId(),
                    userData.getMarketplace(),
                    "new",
                    new PlanFulfillmentCallback(activity, receipt));

            // The request runs on its own thread, so fulfillment does not block the caller's
            // thread. Its callback is given the activity and the receipt.
            new Thread(purchaseRequest).start();
            return;
        }

        activity.dismissDialog();
    }
}
