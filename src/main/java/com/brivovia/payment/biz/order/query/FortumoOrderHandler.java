/*
 * Polls the payment server for each order in ShareVars.pendingSmsOrders until the CP is notified
 * or the retry schedule runs out. queryPendingOrders marks each order not yet being queried and
 * passes it to startQuery. startQuery gives that order its own Handler, adds it to
 * HandlerRegistry.handlers and posts the first message. Each message's what is the attempt number
 * and runs one OrderQuery.queryOrder call on TaskExecutor. The callbacks either finish the order
 * or call scheduleNextQuery, which posts the next attempt or, past the last slot, drops the order
 * from the list, the registry and OrderStore.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FortumoOrderHandler extends BaseOrderQuery implements OrderQueryObserver {
    private static final String TAG = "FortumoOrderHadler";
    /**
     * Delay in seconds before each attempt, indexed by attempt number. The first query comes 5 s
     * after startQuery, and the nine slots allow at most nine queries per order.
     */
    private static final int[] RETRY_DELAYS_SECONDS = {5, 10, 15, 20, 30, 60, 110, 190, 320};

    /**
     * each order is bind to a handler and handler's msg.what is the retry times
     * if query fail,the msg.what++, and restart the query
     * each msg.what has it's query time,like RETRY_DELAYS_SECONDS:
     * when msg.what=0 , query the order after 5s
     * when msg.what=1 , query the order after 10s
     * and so on...
     * if msg.what exceed RETRY_DELAYS_SECONDS.length , remove the order
     *
     * @param context
     * @param map
     */
    private void startQuery(final Context context, final HashMap<String, JSONObject> map) {
        // Only the first key of map is read; it is the order id used for the query, the stores and
        // the logs.
        final String key = map.keySet().iterator().next();
        final JSONObject queryObj = map.get(key);

        //用于启动查询定时器
        final Handler orderQueryHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // new_msg is never sent; only its what, the next attempt number, is used for logs,
                // scheduleNextQuery and removeMessages. Example: handling what 0 gives 1, so a
                // failure posts what 1 after RETRY_DELAYS_SECONDS[1] = 10 s, and a failure while
                // handling what 8 gives 9, which ends the schedule.
                final Message new_msg = new Message();
                new_msg.what = msg.what + 1;
                // Inside the ABSCallBack classes below, this no longer refers to the handler, so
                // it is captured here for scheduleNextQuery and the registry removal.
                final Handler handler = this;

                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 前面已经校验了非空
                        String extInfo = "";
                        try{
                            extInfo = queryObj.optString("ext_info");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        OrderQuery.queryOrder(context, key, extInfo, new ABSCallBack() {
                            @Override
                            public void call(Object... args) {
                                QueryResponse result = (QueryResponse) args[0];
                                // Status "1" is written as soon as the server confirms the order,
                                // whether or not the CP notification that follows succeeds.
                                OrderStore.updateOrderStatus(context, key, "1");
                                try {
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ&desc=Formoto Order");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 自动提交通知CP
                                boolean flag = CpNotify.notifyCp(context, result);
                                // A failed notification is handled like a failed query: the order
                                // stays pending and the next attempt is scheduled, or the order is
                                // dropped if all attempts are used.
                                if (!flag) {
                                    // pendingSmsOrders must be the list map came from, so that
                                    // running out of retries removes it.
                                    scheduleNextQuery(context, ShareVars.pendingSmsOrders, map, handler, new_msg.what, RETRY_DELAYS_SECONDS);
                                    try {
                                        Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ&desc=CP Response Fail[Order Query Try Later");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Finishes the order: a queued message for the next attempt is
                                    // cleared, the handler leaves the registry and the map leaves
                                    // pendingSmsOrders, while OrderStore keeps the record with its
                                    // updated status.
                                    removeMessages(new_msg.what);
                                    HandlerRegistry.handlers.remove(handler);
                                    ShareVars.pendingSmsOrders.remove(map);
                                }
                            }
                        }, new ABSCallBack() {
                            @Override
                            public void call(Object... args) {
                                // The failure callback receives either an error object, logged
                                // through toString, or a QueryResponse whose order status was not
                                // accepted. Both cases advance the retry schedule.
                                if (args.length > 0 && !(args[0] instanceof QueryResponse)) {
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=fail&desc=" + args[0].toString());
                                } else {
                                    QueryResponse result = (QueryResponse) args[0];
                                    Logs.a(TAG, "order_query", "oid=" + key + "&qt=(" + new_msg.what + ")&rs=succ&desc=Order Status Error[Order Status:" + (result.getRsp_data() != null ? result.getRsp_data().getOrder_status() : "Unknown") + "]");
                                }
                                scheduleNextQuery(context, ShareVars.pendingSmsOrders, map, handler, new_msg.what, RETRY_DELAYS_SECONDS);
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
        // Does nothing once the service is destroyed or when no SMS orders are pending.
        if (!IShareVarsOperater.isServiceDestroy() && ShareVars.pendingSmsOrders.size() > 0) {
            RuntimeFlags.isQuerying = true;
            try {
                // Iterates a snapshot copy, so maps removed from pendingSmsOrders by the query
                // callbacks do not disturb this loop.
                for (HashMap<String, JSONObject> map : new ArrayList<HashMap<String, JSONObject>>(ShareVars.pendingSmsOrders)) {
                    String key = map.keySet().iterator().next();
                    // isQuery prevents a second handler from being started for an order that
                    // already has one. If the key is missing, getBoolean throws, and the empty
                    // catch below ends the whole loop without a log.
                    if (!map.get(key).getBoolean("isQuery")) {
                        Logs.d(TAG, "start query order:" + key);
                        JSONObject tmp = map.get(key);
                        tmp.put("isQuery", true);
                        map.put(key, tmp);

                        // The global context is passed to the callbacks and stores. The new
                        // handler binds to the Looper of the thread calling queryPendingOrders.
                        startQuery(IShareVarsOperater.getGlobalContext(), map);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
