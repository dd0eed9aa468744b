/*
 * Only productId is read. A missing key gives an empty sku, and malformed JSON throws
 * JSONException.
 */
package com.brivovia.payment.lib.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情，按商品 id 存入 Inventory。
 */
public class SkuDetails {
    String sku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
