/*
 * Takes Google Play purchases and gets each one verified by the server and then consumed.
 * notifyPurchase and notifyPurchases run syncPurchase on TaskExecutor. syncPurchase picks the SDK
 * order number, parks the Purchase in the static purchases map and passes it to
 * GoogleSyncOrderOperator, which writes the order row. onOrderCreated walks the pending rows,
 * sends each to the server, and on success marks the row synced and consumes the parked Purchase.
 * The purchases map ties the two halves together: it is a ConcurrentHashMap because it is filled
 * by executor tasks. A row is consumed here only if its Purchase was parked in the same process.
 */
package com.brivovia.payment.biz.sync.handler;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.biz.order.sync.GoogleOrderSync;
import com.brivovia.payment.biz.promo.model.GoogleOrderInfo;
import com.brivovia.payment.biz.sync.operator.GoogleSyncOrderOperator;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 订单的中枢：存储购买 (GoogleSyncOrderOperator → t_GoogleOrder)，订单记录写好后
 * (onOrderCreated) 交服务器校验 (GoogleOrderSync → GoogleOrderNotifyHandler → CpNotify)，
 * 校验成功后标记已同步并消耗商品 (ConsumeResultListener)。
 */
public class OrderStatusNotifier {

    private static final String TAG = "OrderStatusNotifier";

    /** 等待校验后消耗的购买，按 SDK 订单号 */
    private static final Map<String, Purchase> purchases = new ConcurrentHashMap<String, Purchase>();

    /**
     * 在后台处理一笔购买
     */
    public static void notifyPurchase(final Purchase purchase) {
        // Runs on TaskExecutor so that the database and server work in syncPurchase stays off the
        // caller's thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncPurchase(purchase);
            }
        });
    }

    /**
     * 在后台依次处理查询到的已拥有购买
     */
    public static void notifyPurchases(final List<Purchase> purchaseList) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // One task handles the whole list in order, so these purchases are saved one after
                // another rather than in parallel.
                for (Purchase purchase : purchaseList) {
                    syncPurchase(purchase);
                }
            }
        });
    }

    /**
     * 存储一笔购买。SDK 订单号取 developer payload；兑换码购买没有 payload，用 Google 订单号。
     * 订单记录不存在时（兑换码、恢复的订单）先补一条。
     */
    public static void syncPurchase(Purchase purchase) {
        // A payload of "T123" gives tradeId "T123". A null or empty payload, as with a redeem
        // code, falls back to the Google order id.
        String tradeId = TextUtils.isEmpty(purchase.getDeveloperPayload()) ? purchase.getOrderId() : purchase.getDeveloperPayload();
        Logs.a(TAG, "gw_notify", "oid=" + tradeId + "&pid=" + purchase.getSku() + "&scene=" + purchase.getScene());
        GoogleOrderStore.saveExtInfo(tradeId, "");
        // The Purchase is parked before saveGoogleOrder, so it can already be found if the save
        // leads to verification. A second purchase with the same tradeId replaces the first in the
        // map.
        purchases.put(tradeId, purchase);
        // A fixed success result with code 0 is passed because only completed purchases reach this
        // method.
        GoogleSyncOrderOperator.saveGoogleOrder(GlobalVars.context, tradeId, new IabResult(0, "Success"), purchase);
    }

    /**
     * 订单记录已写好：把所有已在 Google 下单但未同步的订单交服务器校验；校验成功的标记已同步、
     * 消耗，并清除已同步记录。失败的留待下次。
     */
    public static synchronized void onOrderCreated() {
        // The method is synchronized, so two passes never verify or consume the same pending row
        // at the same time.
        Context context = GlobalVars.context;
        for (GoogleOrderInfo order : GoogleOrderStore.queryPendingOrders(context)) {
            JSONObject orderRequest = new JSONObject();
            try {
                orderRequest.put("trade_id", order.tradeId);
                orderRequest.put("gw_order_id", order.gwOrderId);
                orderRequest.put("gw_result", order.gwResult);
                orderRequest.put("purchase_data", order.purchase);
                orderRequest.put("purchase_sign", order.purchaseSign);
                orderRequest.put("ext_info", order.extInfo);
            } catch (JSONException e) {
                // A row whose request can't be built is skipped, not marked, and is picked up
                // again by a later pass.
                Logs.e(TAG, "Order:" + order.tradeId + " Build Verify Request Fail", 6051);
                continue;
            }
            // Only a gwResult of exactly "0" reports SUCCESSFUL. Null or any other value reports
            // FAILURE, but the row is still sent for verification.
            NotifyStatus status = "0".equals(order.gwResult) ? NotifyStatus.SUCCESSFUL : NotifyStatus.FAILURE;
            // When this returns false, nothing is marked and the Purchase stays in the map, so the
            // next onOrderCreated retries the row.
            if (GoogleOrderSync.syncOrderStatus(order.tradeId, orderRequest, status)) {
                GoogleOrderStore.markServerSynced(context, order.tradeId);
                // remove ensures each Purchase is consumed at most once. The result is null when
                // this process never parked the purchase; the row is then marked synced but not
                // consumed here.
                Purchase purchase = purchases.remove(order.tradeId);
                if (purchase != null) {
                    try {
                        GoogleBillingManager.INSTANCE.consumeWithListener(purchase, new ConsumeResultListener());
                    } catch (Exception e) {
                        // A failed consume is only logged. The row is already marked synced and
                        // the Purchase removed, so this pass does not retry it.
                        Logs.a(TAG, "gw_consume", "oid=" + purchase.getOrderId() + "&rs=fail&desc=" + e.getMessage());
                    }
                }
            }
        }
        // Runs after every pending row has been tried, whether or not some of them failed.
        GoogleOrderStore.clearSyncedOrders();
    }
}
