/*
 * Receives the result of consuming a Google purchase and logs a gw_consume event with the order
 * id, marking a successful result as succ and any other result as fail.
 */
package com.brivovia.payment.biz.sync.handler;

import com.brivovia.payment.lib.google.util.BillingHelper;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.logger.Logs;

/**
 * Consume 结果回调，记录消费结果日志。
 *
 */
final class ConsumeResultListener implements BillingHelper.OnConsumeFinishedListener {

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            Logs.a("GoogleOrderSyncHandler", "gw_consume", "oid=" + purchase.getOrderId() + "&rs=succ");
        } else {
            Logs.a("GoogleOrderSyncHandler", "gw_consume", "oid=" + purchase.getOrderId() + "&rs=fail");
        }
    }
}
