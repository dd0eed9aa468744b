package com.brivovia.payment.biz.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.payment.lib.google.util.BillingHelper;

import stub.billing.GooglePlayBillingService;

/**
 * The Google Play stand-in as the tests use it: counts inventory scans, and only here can it be
 * switched to paid (the purchase screen buys; items can be owned beforehand).
 */
class TestGooglePlay extends GooglePlayBillingService {
    private final boolean paid;
    volatile int scans;
    /** The thread of the latest scan: once it ends, the scan's answer is posted to the main thread. */
    volatile Thread scanning;

    TestGooglePlay(Context context, boolean paid) {
        super(context);
        this.paid = paid;
    }

    /** An item the player already owns (developer payload "" for a promo-code redemption). */
    void own(String sku, String developerPayload) {
        newPurchase(sku, "inapp", developerPayload);
    }

    synchronized boolean owns(String sku) {
        for (String[] p : owned) {
            if (p[1].contains("\"productId\":\"" + sku + "\"")) return true;
        }
        return false;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        scans++;
        scanning = Thread.currentThread();
        return super.getPurchases(apiVersion, packageName, type, token);
    }

    @Override
    protected int purchaseScreen(String sku, String type, String developerPayload, Intent data) {
        if (!paid) {
            return super.purchaseScreen(sku, type, developerPayload, data);
        }
        String[] p = newPurchase(sku, type, developerPayload);
        data.putExtra(BillingHelper.RESPONSE_CODE, 0);
        data.putExtra(BillingHelper.RESPONSE_INAPP_PURCHASE_DATA, p[1]);
        data.putExtra(BillingHelper.RESPONSE_INAPP_SIGNATURE, p[2]);
        return Activity.RESULT_OK;
    }
}
