/*
 * Takes purchases that carry promotions, asks the gateway on a background task for each SKU's
 * promotion state, and acts on the answer. queryPromos calls requestPromos, which sends a signed
 * request and parses the reply through GooglePromoInfo.parseList. selectPopWindowItems then
 * settles the silent items on the spot: expired ones are consumed, redeemable ones are synced, and
 * ones outside the exchange window are dropped. showPopWindow picks one remaining item by priority
 * and posts its dialog to the main thread.
 */
package com.brivovia.payment.biz.sync.handler;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.biz.api.GatewayClient;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.google.GooglePromoDialogHelper;
import com.brivovia.payment.biz.promo.model.GooglePromoInfo;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePromoHandler {

    /**
     * Service name sent to the gateway for the promotion query.
     */
    public static final String ACTIVITY_ID = "com.aligames.promo.activity";

    private static final String TAG = "GooglePromo";

    /**
     * The list must be non-null and non-empty. size() is called on it right away, and removing the
     * trailing comma from an empty buffer calls deleteCharAt with index -1, which throws inside
     * the task.
     */
    public void queryPromos(final List<Purchase> promoPurchaseList) {
        Logs.d(TAG, "add google promo order, size = " + promoPurchaseList.size());

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 输出pid日志
                final StringBuffer stringBuffer = new StringBuffer();
                // Example: orders A and B build "A,B,", which the trimming step turns into "A,B".
                for (Purchase item : promoPurchaseList) {
                    stringBuffer.append(item.getOrderId()).append(",");
                }

                stringBuffer.deleteCharAt(stringBuffer.length() - 1); //删除最后的“，”
                Logs.a(TAG, "gw_promo_query", "rs=start&pid=" + stringBuffer.toString());
                List<GooglePromoInfo> googlePromos = requestPromos(promoPurchaseList);
                // A null result means the request or its parsing failed. An empty result means no
                // purchased SKU had a promotion entry. Both are logged as fail and nothing further
                // happens.
                if (googlePromos == null || googlePromos.isEmpty()) {
                    Logs.a(TAG, "gw_promo_query", "rs=fail&pid=" + stringBuffer.toString());
                    return;
                } else {
                    Logs.a(TAG, "gw_promo_query", "rs=succ&pid=" + stringBuffer.toString());
                }
                List<GooglePromoInfo> needPopWindowList = selectPopWindowItems(googlePromos);
                showPopWindow(needPopWindowList);
            }
        });
    }

    /**
     * 请求活动详情
     *
     * @param promoPurchaseList
     * @return
     */
    private List<GooglePromoInfo> requestPromos(final List<Purchase> promoPurchaseList) {
        // Uses the RSA signing mode for the request.
        JSONObject response = GatewayClient.sendRequest(SdkState.appContext, SdkState.appId, new GatewayClient.RequestBuilder() {

            @Override
            public String getService() {
                return ACTIVITY_ID;
            }

            @Override
            public String getSecureMode() {
                return ParamSigner.RSA_MODE;
            }

            @Override
            public void fillRequestData(JSONObject data) throws JSONException {

                JSONArray jsonArray = new JSONArray();
                for (Purchase purchase : promoPurchaseList) {
                    jsonArray.put(purchase.getSku());
                }
                // prd_ids carries the array's string form, such as ["s1","s2"], rather than a
                // nested array. Duplicate SKUs are sent twice.
                data.put("prd_ids", jsonArray.toString());
            }
        });

        return GooglePromoInfo.parseList(response, promoPurchaseList);
    }

    /**
     * 先处理静默的活动
     *
     * @param googlePromos
     */
    private List<GooglePromoInfo> selectPopWindowItems(List<GooglePromoInfo> googlePromos) {
        Logs.d(TAG, "handleSilenceItem, size = " + googlePromos.size());

        List<GooglePromoInfo> needPopWindowList = new ArrayList<>();  //需要弹窗的订单list
        for (GooglePromoInfo item : googlePromos) {
            if (item.isPopWindow()) {
                needPopWindowList.add(item);
                continue;
            }

            // 活动是否过期
            if (!item.isActive()) {
                Logs.a(TAG, "gw_promo_silence",  "rs=expired&pid=" + item.purchase.getSku());
                // 过期订单，直接消费
                try {
                    // Consume errors are caught so the remaining items are still processed.
                    GoogleBillingManager.INSTANCE.consumeAsync(item.purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 兑换中，直接发货
            if (item.isExchange()) {
                Logs.a(TAG, "gw_promo_silence",  "rs=redeem&pid=" + item.purchase.getSku());
                // An active item inside the exchange window is delivered without any dialog.
                OrderStatusNotifier.syncPurchase(item.purchase);
            } else {
                // 不在兑换时间，跳过，进行弹窗处理
                Logs.a(TAG, "gw_promo_silence", "rs=overTime&pid=" + item.purchase.getSku());
                continue;
            }
        }
        return needPopWindowList;
    }

    /**
     * 弹窗优先级处理 可兑换>不在兑换时间>已过期
     *
     * @param promoList 弹窗的列表
     */
    private void showPopWindow(List<GooglePromoInfo> promoList) {
        // 可兑换列表
        final List<GooglePromoInfo> exchangeList = new ArrayList<>();
        // 不在兑换时间列表
        final List<GooglePromoInfo> unExchangeList = new ArrayList<>();
        // 已过期列表
        final List<GooglePromoInfo> unActList = new ArrayList<>();  //过期订单

        for (GooglePromoInfo item : promoList) {
            // 已过期
            if (!item.isActive()) {
                unActList.add(item);
                continue;
            }

            // 不在兑换时间
            if (!item.isExchange()) {
                unExchangeList.add(item);
                continue;
            }

            // 可兑换
            exchangeList.add(item);
        }

        if (!exchangeList.isEmpty()) {
            // This runs on the TaskExecutor thread, so dialog work is posted to
            // GlobalVars.mainHandler.
            GlobalVars.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.a(TAG, "gw_promo_pop", "rs=redeem&pid=" + exchangeList.get(0).purchase.getSku());
                    new GooglePromoDialogHelper().showRedeemDialog(exchangeList.get(0));
                }
            });
        } else if (!unExchangeList.isEmpty()) {
            GlobalVars.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.a(TAG, "gw_promo_pop", "rs=overTme&pid=" + unExchangeList.get(0).purchase.getSku());
                    new GooglePromoDialogHelper().showPromoDialogWithCancel(unExchangeList.get(0));
                }
            });
        } else if (!unActList.isEmpty()) {
            // 消费已过期的订单
            try {
                // The consume starts on the background thread before the dialog is posted. A
                // failure is caught, so the expired dialog is still shown.
                GoogleBillingManager.INSTANCE.consumeAsync(unActList.get(0).purchase); // 仅弹一条已过期弹窗，因此仅消费第一条记录
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logs.a(TAG, "gw_promo_pop", "rs=expired&pid=" + unActList.get(0).purchase.getSku());
            GlobalVars.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.d(TAG, "handleBestPopWindowItem, show expired dialog sku = " + unActList.get(0).purchase.getSku());
                    new GooglePromoDialogHelper().showPromoDialog(unActList.get(0));
                }
            });
        }
    }
}
