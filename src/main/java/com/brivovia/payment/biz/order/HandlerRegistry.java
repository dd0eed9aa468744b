/*
 * Owns the two background order cycles, the history query and the remote sync, which onStart
 * starts together and onExit tears down. It also holds a shared list of handlers that are polling
 * orders. onExit marks the service destroyed, clears both cycles and every polling handler, and
 * stops the service; a later onStart builds fresh handlers.
 */
package com.brivovia.payment.biz.order;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.biz.order.query.HistoryOrderQueryHandler;
import com.brivovia.payment.biz.order.query.RemoteOrderSyncHandler;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.service.ServiceHelper;

import java.util.Vector;

/**
 * 后台订单任务的登记处: 保存正在轮询订单的 Handler, 并启动/停止两个后台周期
 * (30 分钟的历史订单查询与 2 分钟的通知状态同步).
 */
public class HandlerRegistry {
    private static final String TAG = "HandlerRegistry";

    /** 正在轮询订单的 Handler */
    public static Vector<Handler> handlers = new Vector<Handler>();

    private Handler historyQueryHandler;
    private Handler remoteSyncHandler;

    /**
     * 在有 Looper 的线程调用. 已在运行时不重复启动.
     */
    public void onStart(Context context) {
        // historyQueryHandler serves as the running flag; both handlers are always set and cleared
        // together.
        if (historyQueryHandler != null) {
            return;
        }
        Logs.d(TAG, "start background order cycles");
        historyQueryHandler = HistoryOrderQueryHandler.createHistoryQueryHandler(context);
        remoteSyncHandler = RemoteOrderSyncHandler.createRemoteSyncHandler(context);
        // An empty message 0 starts each cycle at once.
        historyQueryHandler.sendEmptyMessage(0);
        remoteSyncHandler.sendEmptyMessage(0);
    }

    /**
     * 标记服务已销毁 (两个周期在下一次消息时也会停止), 移除等待中的消息与轮询, 并结束服务.
     */
    public void onExit(Context context) {
        Logs.d(TAG, "stop background order cycles");
        // The destroyed state is set before any messages are removed.
        ServiceHelper.setServiceState(context, true);
        if (historyQueryHandler != null) {
            historyQueryHandler.removeCallbacksAndMessages(null);
            remoteSyncHandler.removeCallbacksAndMessages(null);
            historyQueryHandler = null;
            remoteSyncHandler = null;
        }
        // Iterates over an array copy of the shared Vector, so concurrent adds or removes can't
        // break the loop; the list is emptied afterwards.
        for (Handler handler : handlers.toArray(new Handler[0])) {
            handler.removeCallbacksAndMessages(null);
        }
        handlers.clear();
        ServiceHelper.stopService(context);
    }
}
