/*
 * Receives the purchasing SDK's four asynchronous responses and routes them to PurchaseHandler and
 * the plan activity. A user-data response records the store session and requests purchase updates.
 * Update pages and direct purchase responses feed receipts to handleReceipt. Product data is
 * sorted and grouped into the handler's purchases map, then the activity rebuilds its subscription
 * views. Failed or unsupported user, product and update requests are retried after one second.
 * host must be an ActivityMyPlan, because every branch that uses it casts to that type.
 */
package app.pelvilor.util;

import android.os.Handler;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import app.core2.ProductItem;
import app.ui.handlers.PurchaseRetryTask;
import app.ui.handlers.UserDataFetcher;
import app.ui.handlers.ProductDataFetcher;

public final class PurchaseListener implements PurchasingListener {

    public interface ActivityHost {

    }

    public final ActivityHost host;
    public final PurchaseHandler purchaseHandler;

    public PurchaseListener(PurchaseHandler purchaseHandler, ActivityHost host) {
        this.purchaseHandler = purchaseHandler;
        this.host = host;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Objects.toString(status);

        PurchaseHandler handler;

        switch (status) {
            case SUCCESSFUL:
                Map<String, Product> products = response.getProductData();

                for (Map.Entry<String, Product> product : products.entrySet()) {
                    product.getKey();
                }

                products.toString();
                handler = this.purchaseHandler;
                handler.getClass();

                // Sorting with ProductIdComparator puts keys with the same leading number next to
                // each other, which the grouping loop relies on. Keys equal in both numeric parts
                // collapse into one entry.
                TreeMap treeMap = new TreeMap<>(new ProductIdComparator());
                treeMap.putAll(products);

                ArrayList arrayList = null;
                Set<String> set = treeMap.keySet();
                int ints = 0;
                Iterator<String> iterator = set.iterator();
                while (true) {
                    boolean next = iterator.hasNext();
                    // Points the local treeMap at the handler's purchases map on every pass, so
                    // the puts below fill handler.purchases, not the sorted copy.
                    treeMap = handler.purchases;
                    if (!next) break;
                    String str = iterator.next();
                    // Only the first character is read as the group digit, and the label starts at
                    // index 2, so each key must begin with a single digit followed by "_".
                    int numericValue = Character.getNumericValue(str.charAt(0));
                    // A new list is created whenever the digit differs from the previous key's,
                    // starting from 0. With keys "1_5_a", "1_10_b" and "2_5_c", group 1 gets two
                    // items and group 2 gets one.
                    if (numericValue == ints) {
                        ints = numericValue;
                    } else {
                        arrayList = new ArrayList();
                        // put replaces any older list for that digit; digits absent from this
                        // response keep their earlier lists.
                        treeMap.put(numericValue, arrayList);
                        ints = numericValue;
                    }
                    Product product = (Product) products.get(str);
                    // The label is the text between index 2 and the next "_", for example "10"
                    // from "1_10_b".
                    String substring = str.substring(2, str.indexOf("_", 2));
                    String sku = product.getSku();
                    String price = product.getPrice();

                    arrayList.add(new ProductItem(substring, price, sku));

                    String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription());
                }
                ActivityMyPlan plan = (ActivityMyPlan) host;
                // The activity takes its billingManager's purchases map as plansByCameraCount
                // before building its subscription views.
                plan.plansByCameraCount = plan.billingManager.purchases;
                plan.buildSubscriptionViews();
                return;

            case NOT_SUPPORTED:
            case FAILED:
                ActivityMyPlan plan2 = (ActivityMyPlan) host;
                plan2.getClass();

                // new Handler() binds to the current thread's Looper, so this callback needs a
                // thread that has one. The product request is retried after 1000 ms.
                new Handler().postDelayed(new ProductDataFetcher(plan2), 1000L);
                return;

            default:
                return;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {

        response.getRequestId().toString();
        response.getUserData().getUserId();

        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Objects.toString(status);

        PurchaseHandler handler = this.purchaseHandler;

        switch (status) {
            case SUCCESSFUL:
                // Only a SUCCESSFUL response carries a receipt to pass on; handleReceipt saves it
                // if it is an active subscription.
                Receipt receipt = response.getReceipt();
                Objects.toString(receipt.toJSON());

                response.getRequestId().toString();

                UserData data = response.getUserData();
                handler.handleReceipt(receipt, data);
                break;

            case ALREADY_PURCHASED:
                ActivityMyPlan plan3 = (ActivityMyPlan) host;
                // Already-owned and unknown products are reported to the user through the
                // activity's error dialog; failed and unsupported purchases show nothing.
                plan3.showErrorDialog(0, "Purchase Error", "This product has already been purchased on this account");
                break;

            case INVALID_SKU:
                ActivityMyPlan plan1 = (ActivityMyPlan) host;
                plan1.showErrorDialog(0, "Purchase Error", "This product is currently unavailable");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // A purchase that did not go through comes with no receipt.
                Objects.toString(response.getReceipt());
                handler.getClass();
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Objects.toString(response.getRequestId());
        Objects.toString(response.getRequestStatus());
        response.getUserData().getUserId();

        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        PurchaseHandler handler;

        switch (status) {
            case SUCCESSFUL:
                String userId = response.getUserData().getUserId();
                String marketplace = response.getUserData().getMarketplace();
                handler = this.purchaseHandler;
                // The session is updated from this response's user before any of its receipts are
                // handled.
                handler.updateSession(userId, marketplace);

                Iterator<Receipt> iterator = response.getReceipts().iterator();
                while(iterator.hasNext()) {
                    response.getRequestId().toString();
                    handler.handleReceipt(iterator.next(), response.getUserData());
                }
                // When more receipts remain, another request is made with reset false. Its page
                // arrives in a later call of this method, which repeats the same loop.
                if (response.hasMore()) {
                   PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                ActivityMyPlan plan2 = (ActivityMyPlan) host;
                plan2.getClass();
                // Schedules PurchaseRetryTask after 1000 ms on the current thread's Looper.
                new Handler().postDelayed(new PurchaseRetryTask(), 1000);
                break;

            default:
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Objects.toString(response.getRequestId());
        Objects.toString(response.getRequestStatus());

        UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                response.getUserData().getUserId();
                response.getUserData().getMarketplace();

                String userId = response.getUserData().getUserId();
                String marketplace = response.getUserData().getMarketplace();
                // The session and the hasAmazonLogin flag are set before purchase updates are
                // requested; the answer comes back in onPurchaseUpdatesResponse.
                this.purchaseHandler.updateSession(userId, marketplace);

                ActivityMyPlan plan1 = (ActivityMyPlan) host;
                plan1.hasAmazonLogin = true;

                PurchasingService.getPurchaseUpdates(false);
                break;

            case FAILED:
            case NOT_SUPPORTED:

                status.toString();

                PurchaseHandler handler1 = this.purchaseHandler;
                // On failure the session is cleared and the login flag dropped, then the user-data
                // request is retried after 1000 ms.
                handler1.updateSession(null,null);
                ActivityMyPlan plan = (ActivityMyPlan) host;
                plan.hasAmazonLogin = false;

                Handler handler = new Handler();
                UserDataFetcher fetcher = new UserDataFetcher();
                handler.postDelayed(fetcher, 1000L);
                break;

            default:
                return;
        }
    }
}
