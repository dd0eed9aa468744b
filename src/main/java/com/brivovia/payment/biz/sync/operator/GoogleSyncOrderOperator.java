/*
 * Stores the results of Google purchases for later sync. saveGoogleOrder writes the raw purchase
 * JSON and signature to the "google_pay" SharedPreferences under the SDK order id and records the
 * create result in GoogleOrderStore. addToSyncStore builds a notify record shaped like a query
 * response and saves it in GoogleOrderStore. Both do their work on TaskExecutor, so each call
 * returns before anything is written.
 */
package com.brivovia.payment.biz.sync.operator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.sdk.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 订单操作类，存储订单
 *
 */
public class GoogleSyncOrderOperator {

    private static final String TAG = "GoogleSyncOrderOperator";

    public static final String PREFS_NAME = "google_pay";

    /**
     * Save Google Order To DB
     */
    public static void saveGoogleOrder(final Context context, final String orderId, final IabResult result, final Purchase purchase) {

        DebugLog.log("googlePay", "updateGoogleOrder", "purchase:" + purchase);
        TaskExecutor.execute(new Runnable() { //异步执行数据库操作
            public void run() {
            String gw_order_id = "";
            String gw_result = "";

            if (purchase != null) {
                int respStatus = result.getResponse();
                int purchaseStatus = purchase.getPurchaseState();

                // A purchase counts as successful only when both the billing response code and the
                // purchase state are 0. With a null purchase, gw_result is the response code; for
                // example, 1 becomes "1".
                boolean successFlag = (respStatus == 0 && purchaseStatus == 0);

                // String concatenation turns a null order id into the text "null".
                gw_order_id = "" + purchase.getOrderId();
                gw_result = "" + ((successFlag) ? 0 : result.getResponse());
            } else {
                gw_order_id = "";
                gw_result = "" + result.getResponse();
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (purchase != null) {
                // Keys are the prefix plus the SDK order id; for example, order T1 gives
                // "purchaseT1" and "purchase_signT1". commit writes synchronously, which is
                // acceptable on this background thread.
                editor.putString("purchase" + orderId, purchase.getOriginalJson());
                editor.putString("purchase_sign" + orderId, purchase.getSignature());
                editor.commit();
            }

                // Runs even when purchase is null, so a failed purchase still leaves a create
                // record.
                GoogleOrderStore.saveGoogleOrderCreate(context, orderId, gw_order_id, gw_result);
            }
        });
    }


    /**
     * Builds a record of the form {orderId, notifiFlag:false, respData:{...}} from the product,
     * the purchase result and the Bundle, which is expected to hold cp_order_id.
     */
    private static void saveNotifyRecord(final Context context, final Product info, final String orderId, final IabResult result, final Purchase purchase, final Bundle data) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
            /* 以下区域是组合Response数据结构 */
                JSONObject notifiObj = new JSONObject();
                try {
                    notifiObj.put("orderId", orderId);
                    notifiObj.put("notifiFlag", false);

                    JSONObject respData = new JSONObject();
                    respData.put("prd_id", info.getId());
                    respData.put("order_id", data.getString("cp_order_id"));
                    respData.put("trade_id", orderId);
                    respData.put("currency", info.getCurrencyId());
                    respData.put("pay_type", "201");
                    respData.put("order_amt", info.getPrice());
                    respData.put("coin_rate", info.getRate());

                    // Uses "00" and the purchase time only when the response is 0, the purchase
                    // exists and its state is 0. Every other case uses "01" with an empty
                    // finish_time.
                    if (result.getResponse() == 0 && purchase != null && purchase.getPurchaseState() == 0) {
                        respData.put("order_status", "00");
                        respData.put("finish_time", purchase.getPurchaseTime());
                    } else {
                        respData.put("order_status", "01");
                        respData.put("finish_time", "");
                    }

                    respData.put("prd_name", info.getName());
                    respData.put("pro_type", info.getType());
                    respData.put("ext_info", "");
                    // attach_info falls back to an empty string when the Bundle has no value for
                    // it.
                    if (data.getString("attach_info") != null) {
                        respData.put("attach_info", data.getString("attach_info"));
                    } else {
                        respData.put("attach_info", "");
                    }
                    notifiObj.put("respData", respData);
                    GoogleOrderStore.saveQueryResponse(context, orderId, notifiObj.toString());
                    Logs.w(TAG, "GoogleWallet OrderId:" + orderId + " Added To DB");
                } catch (JSONException e) {
                    Logs.e(TAG, "OrderId " + orderId + "Add To Google Notify Stack Fail By Json Error", 6052);
                }
            }
        });

    }

    /**
     * purchase must be non-null here, because toString() is called on it for the debug log before
     * saving, even though saveNotifyRecord itself accepts a null purchase.
     */
    public static void addToSyncStore(final Context context, final Product info, final String orderId, final IabResult result, final Purchase purchase,
                                      final Bundle data) {
        DebugLog.log("googlePay", "addToGoogleSyncStore", purchase.toString());
        // Save notify record
        saveNotifyRecord(context, info, orderId, result, purchase, data);
    }
}
