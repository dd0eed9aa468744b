/*
 * Parses one purchase. The constructor keeps the raw JSON and signature and copies selected fields
 * out of the JSON, while scene stays 0 until setScene records which flow found the purchase.
 */
package com.brivovia.payment.lib.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 购买记录，由购买数据 JSON 和其签名构造（签名由 BillingHelper 用 Google Play 公钥校验）。
 */
public class Purchase {
    String itemType; // "inapp" 或 "subs"
    String orderId;
    String sku;
    long purchaseTime;
    int purchaseState; // 0 已购买
    String developerPayload; // SDK 的 trade_id；兑换码购买为空
    String token;
    String originalJson;
    String signature;
    int scene; // 1 启动查询，2 购买前检查，3 重新查询/支付成功

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // Kept as received, since the signature covers this exact text.
        this.originalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException. Missing keys do not throw; the opt getters leave
        // those fields empty or 0.
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken". For {"purchaseToken":"abc"} the token
        // is "abc"; with neither key it is empty.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
