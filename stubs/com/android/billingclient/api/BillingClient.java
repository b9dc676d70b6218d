// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient). There is no Play Store billing
// service behind it, so it answers unpaid: setup ends BILLING_UNAVAILABLE, queries on a client that is not ready
// end SERVICE_DISCONNECTED, and no purchase is ever made. Only a test's setTestPurchase call makes the client
// connect (as a store with no catalogue) and makes a purchase flow end with that purchase. Answers reach the
// listeners on the main thread, after the call returns, as with the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    private static volatile Purchase testPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: the purchase a purchase flow ends with (and the store counts as present); null clears it. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final boolean storePresent = testPurchase != null;
        ready = storePresent;
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onBillingSetupFinished(result(storePresent ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE,
                        storePresent ? "" : "Billing service unavailable on device."));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final boolean connected = ready;
        mainHandler.post(new Runnable() {
            public void run() {
                if (connected) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), new ArrayList<SkuDetails>());
                } else {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready"), null);
                }
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = ready ? testPurchase : null;
        final BillingResult result = purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready");
        mainHandler.post(new Runnable() {
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchase == null ? null : Collections.singletonList(purchase));
            }
        });
        return result;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
