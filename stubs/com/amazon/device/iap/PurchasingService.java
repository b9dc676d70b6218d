// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.PurchasingService). There is no Amazon
// Appstore behind it: it answers unpaid. Without a test's setTestPurchase call, user data and purchase updates are
// NOT_SUPPORTED, product data is NOT_SUPPORTED (SUCCESSFUL for the products of a catalogue a test sets, which
// only shows prices) and every purchase FAILED. Answers reach the registered listener on
// the main thread, after the call returns, as with the real service.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static volatile PurchasingListener listener;
    private static volatile UserData testUser;
    private static volatile Receipt testReceipt;
    private static volatile Map<String, Product> catalogue = new HashMap<>();

    private PurchasingService() {
    }

    /** Test hook: the user (and, if not null, the receipt it owns) the stand-in answers with; nulls clear it. */
    public static void setTestPurchase(UserData user, Receipt receipt) {
        testUser = user;
        testReceipt = receipt;
    }

    /** Test hook: the subscriptions the Appstore sells, sku -> price text; an empty map clears it. */
    public static void setTestCatalogue(Map<String, String> prices) {
        Map<String, Product> products = new HashMap<>();
        for (Map.Entry<String, String> price : prices.entrySet()) {
            products.put(price.getKey(), new Product(price.getKey(), ProductType.SUBSCRIPTION, "", price.getValue(), price.getKey()));
        }
        catalogue = products;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        final UserData user = testUser;
        deliver(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, user == null ? UserDataResponse.RequestStatus.NOT_SUPPORTED : UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                products.put(sku, catalogue.get(sku));
            }
        }
        deliver(new Runnable() {
            public void run() {
                boolean sold = !catalogue.isEmpty();
                listener.onProductDataResponse(new ProductDataResponse(id, sold ? ProductDataResponse.RequestStatus.SUCCESSFUL : ProductDataResponse.RequestStatus.NOT_SUPPORTED, sold ? products : null));
            }
        });
        return id;
    }

    public static RequestId purchase(final String sku) {
        final RequestId id = new RequestId();
        final UserData user = testUser;
        final Receipt receipt = testReceipt;
        deliver(new Runnable() {
            public void run() {
                boolean owned = user != null && receipt != null && receipt.getSku().equals(sku);
                listener.onPurchaseResponse(new PurchaseResponse(id, owned ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, user, owned ? receipt : null));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final UserData user = testUser;
        final Receipt receipt = testReceipt;
        deliver(new Runnable() {
            public void run() {
                List<Receipt> receipts = receipt == null ? Collections.<Receipt>emptyList() : new ArrayList<>(Collections.singletonList(receipt));
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, user == null ? PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED : PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, user == null ? null : receipts, false));
            }
        });
        return id;
    }

    /** Nothing to report to: there is no store to tell. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void deliver(final Runnable answer) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    answer.run();
                }
            }
        });
    }
}
