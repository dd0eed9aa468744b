/*
 * Polls the payment server for orders in ShareVars.pendingOrders, one Handler per order, until the
 * CP is notified or retries are used up. queryPendingOrders flags each new order and calls
 * startQuery, which registers the handler in HandlerRegistry.handlers and posts attempt 0. Each
 * message runs one OrderQuery.queryOrder call on TaskExecutor. On a failed query or notification,
 * scheduleNextQuery posts the next attempt, or after the last slot removes the order from the
 * list, the registry and OrderStore.
 */
package com.brivovia.payment.biz.order.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.common.settings.runtime.RuntimeFlags;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.HandlerRegistry;
import com.brivovia.payment.biz.notify.CpNotify;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.query.OrderQuery;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

import java.util.HashMap;

import org.json.JSONObject;

public class PaymentWallOrderHandler extends BaseOrderQuery implements OrderQueryObserver {
    private static final String TAG = "PaymentWallOrderHadler";
    /**
     * Seconds to wait before each attempt, indexed by attempt number: the first query comes after
     * 1 s, and later gaps grow to 320 s. The nine slots allow at most nine queries per order.
     */
    private static final int[] RETRY_DELAYS_SECONDS = {1, 5, 10, 20, 30, 60, 110, 190, 320};

    /**
     * each order is bind to a handler and handler's msg.what is the retry times
     * if query fail,the msg.what++, and restart the query
     * each msg.what has it's query time,like RETRY_DELAYS_SECONDS:
     * when msg.what=0 , query the order after 1s
     * when msg.what=1 , query the order after 5s
     * and so on...
     * if msg.what exceed RETRY_DELAYS_SECONDS.length , remove the order
     *
     * @param context
     * @param map
     */
    private void startQuery(final Context context, final HashMap<String, JSONObject> map) {
        // The order id is the first key of map; any other keys are ignored.
        final String key = map.keySet().iterator().next();
        final JSONObject queryObj = map.get(key);

        //用于启动查询定时器
        final Handler orderQueryHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Only the what field is used, as the next attempt number. Example: handling what
                // 2 gives 3, so a retry is posted after RETRY_DELAYS_SECONDS[3] = 20 s.
                final Message new_msg = new Message();
                new_msg.what = msg.what + 1;
                // Captured because this refers to the callback object inside the ABSCallBack
                // classes.
                final Handler handler = this;

                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // optString returns an empty string when ext_info is absent, so the query
                        // still runs without it.
                        String ext_info = queryObj.optString("ext_info");
                        OrderQuery.queryOrder(context, key, ext_info, new ABSCallBack() {
                            @Override
                            public void call(Object... args) {
                                QueryResponse result = (QueryResponse) args[0];
                                // The order is marked with status "1" once the server confirms it,
                                // before the CP is notified.
                                OrderStore.updateOrderStatus(context, key, "1");
                                try {
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ&a1=" + result.getRsp_data().getOrder_status());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //  自动提交通知CP
                                boolean flag = CpNotify.notifyCp(context, result);
                                // If the CP notification fails, the order is kept pending and put
                                // back on the retry schedule, just as a failed query is.
                                if (!flag) {
                                    scheduleNextQuery(context, ShareVars.pendingOrders, map, handler, new_msg.what, RETRY_DELAYS_SECONDS);
                                    try {
                                        Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ_notify&desc=CP Response Fail[Order Query Try Later");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // After a successful notification, the next-attempt message is
                                    // cleared and the order leaves both the handler registry and
                                    // pendingOrders. The OrderStore record stays, holding status
                                    // "1".
                                    removeMessages(new_msg.what);
                                    HandlerRegistry.handlers.remove(handler);
                                    ShareVars.pendingOrders.remove(map);
                                }
                            }
                        }, new ABSCallBack() {
                            @Override
                            public void call(Object... args) {
                                // Either an error object, logged through toString, or a
                                // QueryResponse with an order status that was not accepted; both
                                // lead to the next attempt.
                                if (args.length > 0 && !(args[0] instanceof QueryResponse)) {
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=fail&desc=" + args[0].toString());
                                } else {
                                    QueryResponse result = (QueryResponse) args[0];
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ&desc=Order Status Error[Order Status:" + (result.getRsp_data() != null ? result.getRsp_data().getOrder_status() : "Unknown") + "]");
                                }
                                scheduleNextQuery(context, ShareVars.pendingOrders, map, handler, new_msg.what, RETRY_DELAYS_SECONDS);
                            }
                        });
                    }
                });
            }
        };
        HandlerRegistry.handlers.add(orderQueryHandler);
        orderQueryHandler.sendEmptyMessageDelayed(0, RETRY_DELAYS_SECONDS[0] * 1000);
    }

    @Override
    public void queryPendingOrders() {
        // Nothing happens after the service is destroyed or when pendingOrders is empty.
        if (!IShareVarsOperater.isServiceDestroy() && ShareVars.pendingOrders.size() > 0) {
            RuntimeFlags.isQuerying = true;
            try {
                for (HashMap<String, JSONObject> map : ShareVars.pendingOrders) {
                    String key = map.keySet().iterator().next();
                    // The isQuery flag, set before startQuery, stops a second handler from being
                    // started for the same order. A missing flag throws, and the empty catch ends
                    // the loop.
                    if (!map.get(key).getBoolean("isQuery")) {
                        Logs.d(TAG, "start query order:" + key);
                        JSONObject tmp = map.get(key);
                        tmp.put("isQuery", true);
                        map.put(key, tmp);

                        startQuery(IShareVarsOperater.getGlobalContext(), map);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
