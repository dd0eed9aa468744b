/*
 * Pushes each order's CP notification status to the remote server every two minutes until the
 * service is destroyed. createRemoteSyncHandler initializes OrderStore and returns a Handler, and
 * the caller must post the first message. Each message moves one pass onto TaskExecutor. The pass
 * is skipped without network; otherwise it sends each unsynced order's notify status through
 * OrderSyncApi, marks the ones the server accepts as synced, and then posts the next message.
 */
package com.brivovia.payment.biz.order.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.common.settings.runtime.RuntimeFlags;
import com.brivovia.payment.biz.api.OrderSyncApi;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.order.store.OrderRecord;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.net.NetworkUtils;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;

/**
 *
 * 此类用于将订单通知状态同步到远程服务器
 */
public class RemoteOrderSyncHandler {
    /**
     * 120,000 ms is 2 minutes. It is used between passes and also as the wait when the network is
     * down.
     */
    private static int SYNC_INTERVAL_MS = 120000;
    private static String TAG = "RemoteServerOrderSyncHandler";

    public static Handler createRemoteSyncHandler(final Context context){
    	// Runs before the handler exists, so OrderStore is ready for the first pass.
    	OrderStore.initialize();
        //用于同步到远程服务器
        Handler syncServiceOrderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logs.d(TAG, "sync order to service handeler" + msg.what);

                // Any what value triggers a pass. After the service is destroyed, that what is
                // cleared and nothing is reposted, which ends the cycle.
                if (IShareVarsOperater.isServiceDestroy()) {
                    removeMessages(msg.what);
                    return;
                }

                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Without network the pass is skipped; the return bypasses the repost
                            // at the end, so the next pass is posted here.
                            if(!NetworkUtils.isNetworkAvailable(IShareVarsOperater.getGlobalContext())){
                                sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                                return;
                            }
                            ArrayList<OrderRecord> orders = OrderStore.loadUnsyncedOrders(IShareVarsOperater.getGlobalContext());
                            if(orders.size() > 0){
                                RuntimeFlags.isQuerying = true;
                                int length = orders.size();
                                for(int i =0; i < length;i ++){
                                    OrderRecord record = orders.get(i);
                                    String tradeID = record.tradeId;
                                    Logs.d(TAG, "sync order in 2 minutes:" + tradeID);

                                    // Orders the server rejects stay unsynced and are sent again
                                    // on the next pass.
                                    boolean successFlag = OrderSyncApi.syncNotifyStatus(tradeID, NotifyStatus.stringToValue(record.notifyStatus));
                                    if(successFlag){
                                        OrderStore.markSynced(IShareVarsOperater.getGlobalContext(), tradeID);
                                    }
                                }
                            }else{
                                Logs.d(TAG, "no orders need to sync to remote service");
                            }
                        } catch (Exception e) {
                            // An exception ends the pass early, but the repost below still runs. A
                            // null exception message is logged as an empty string.
                            Logs.e(TAG, "syncServiceOrderHandler comeout of exception："+(e.getMessage()==null?"":e.getMessage()), 6052);
                        }

                        sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                    }
                });
            }
        };

        return syncServiceOrderHandler;
    }
    


}
