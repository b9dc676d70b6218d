// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model.Receipt): one purchase. Only a test
// makes one (see PurchasingService.setTestPurchase).
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("itemType", productType);
            json.put("purchaseDate", purchaseDate);
            json.put("endDate", cancelDate);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
