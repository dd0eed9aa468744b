/*
 * Builds a Handler that re-queries every pending order in OrderStore every 30 minutes and notifies
 * the CP of each one the server confirms. Each message with what 0 moves one pass onto
 * TaskExecutor. The pass queries each stored order with its ext info, marks confirmed orders with
 * status "1" and then posts the next what 0 message. The caller must send the first message, and
 * the cycle ends when a message arrives after the service is destroyed.
 */
package com.brivovia.payment.biz.order.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.notify.CpNotify;
import com.brivovia.payment.biz.query.OrderQuery;
import com.brivovia.payment.biz.order.store.OrderRecord;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;

/**
 *
 * query all the pending orders every 30 minutes
 */
public class HistoryOrderQueryHandler {
    /**
     * Wait after each pass before the next one; 1,800,000 ms is 30 minutes.
     */
    private static int QUERY_INTERVAL_MS = 1800000;
    private static String TAG = "OrderQueryHandler";

    public static Handler createHistoryQueryHandler(final Context context){
        Handler historyQueryHandler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                // Only what 0 drives the cycle; messages with other values are ignored and never
                // reposted.
                if(msg.what == 0){
                    // Once the service is destroyed, queued cycle messages are cleared and none is
                    // reposted, so the loop stops here.
                    if (IShareVarsOperater.isServiceDestroy()) {
                        removeMessages(msg.what);
                        return;
                    }

                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logs.d(TAG, "service handeler"+ msg.what);

                            try {
                                // Reloaded from OrderStore on every pass, so orders added or
                                // changed between passes are picked up.
                                ArrayList<OrderRecord> orders = OrderStore.loadPendingOrders(IShareVarsOperater.getGlobalContext());
                                if(orders.size() > 0){
                                    int length = orders.size();
                                    for(int i =0; i< length;i ++){
                                        // Held in final locals because the callbacks may run after
                                        // the loop has moved on to later orders.
                                        final OrderRecord orderRecord = orders.get(i);
                                        final String tradeID = orderRecord.tradeId;
                                        Logs.d(TAG, "order in 30 minutes:" + tradeID);
                                        OrderQuery.queryOrder(IShareVarsOperater.getGlobalContext(), tradeID, orderRecord.extInfo, new ABSCallBack(){

                                            @Override
                                            public void call(Object... args) {
                                                QueryResponse result = (QueryResponse)args[0];
                                                OrderStore.updateOrderStatus(IShareVarsOperater.getGlobalContext(), tradeID, "1");

                                                // Copies the stored ext info into the response data
                                                // so the CP notification carries it.
                                                result.getRsp_data().setExt_info(orderRecord.extInfo);
                                                try {
                                                    Logs.a(TAG, "order_query", "oid="+tradeID+"&qt="+"x"+"&rs=succ&desc=From 30m History");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The notify result is ignored and nothing is
                                                // retried here; the order is only queried again if
                                                // loadPendingOrders returns it on a later pass.
                                                CpNotify.notifyCp(IShareVarsOperater.getGlobalContext(), result);

                                            }

                                        }, new ABSCallBack() {

                                            @Override
                                            public void call(Object... args) {
                                                // An error object is logged and ends the callback. A
                                                // QueryResponse means the server answered with an
                                                // order status that was not accepted, and that is
                                                // only logged.
                                                if(args.length > 0 &&!(args[0] instanceof QueryResponse)){
                                                    Logs.a(TAG, "order_query", "oid="+tradeID+"&qt="+"x"+"&rs=fail&desc="+args[0].toString());
                                                    return;
                                                }

                                                QueryResponse result = (QueryResponse) args[0];
                                                Logs.a(TAG, "order_query", "oid="+tradeID+"&qt="+"x"+"&rs=succ&desc=Order Status Error[Order Status:"+(result.getRsp_data()!=null?result.getRsp_data().getOrder_status():"Unknown")+"]");
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Posted after the try block, so the cycle continues even when loading
                            // or querying throws.
                            sendEmptyMessageDelayed(0, QUERY_INTERVAL_MS);

                        }
                    });
                }
            }
        };
        return historyQueryHandler;
    }

}
