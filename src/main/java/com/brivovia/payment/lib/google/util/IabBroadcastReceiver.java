/*
 * Forwards every broadcast it receives to a Listener's onPurchasesUpdated and ignores the intent
 * itself. The caller decides which actions it is registered for, such as ACTION_PURCHASES_UPDATED.
 */
package com.brivovia.payment.lib.google.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 处理Google支付回调
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * 谷歌支付回调 Action
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver does nothing.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

    public interface Listener {
        /**
         * 收到购买更新广播时回调
         */
        void onPurchasesUpdated();
    }
}
