// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model.UserData): the Appstore user and
// marketplace. Only a test makes one (see PurchasingService.setTestPurchase).
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("marketplace", marketplace);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
