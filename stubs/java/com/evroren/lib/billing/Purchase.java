/*
 * Plain stand-in for the billing helper's purchase record (see IabHelper): the order the store
 * made, as the app registers it with the server. The stand-in never makes one; only a test's store
 * does.
 */
package com.evroren.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final int purchaseState;
    private final String originalJson;

    Purchase(String itemType, String sku, String orderId, String token) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseState = 0;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId).put("productId", sku).put("purchaseToken", token)
                    .put("purchaseState", purchaseState);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
