// Stands in for the Play Billing Library's SkuDetails: a product's details as the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    final String sku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        sku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
