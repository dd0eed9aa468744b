package com.brivovia.payment.biz.order.query;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.biz.order.HandlerRegistry;
import com.brivovia.payment.biz.order.store.OrderStore;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class BaseOrderQuery {
	
    /**
     * set next query time, if finish all the query return,remove from the handllers and the list
     * @param context
     * @param list
     * @param map
     * @param orderQueryHandler
     * @param handlerMsgWhat
     * @param querySequence
     */
	protected static void scheduleNextQuery(final Context context, Vector<HashMap<String, JSONObject>> list,
			HashMap<String, JSONObject> map, Handler orderQueryHandler, int handlerMsgWhat, final int[] querySequence){
        // map holds one order keyed by its id. An empty map throws here.
        String key = map.keySet().iterator().next();

        // handlerMsgWhat is the next attempt index. Once it reaches querySequence.length (9 for
        // both channel tables), the order is dropped from list, HandlerRegistry and OrderStore
        // instead of retried.
        if (handlerMsgWhat >= querySequence.length) {
            orderQueryHandler.removeMessages(handlerMsgWhat);
            list.remove(map);
            HandlerRegistry.handlers.remove(orderQueryHandler);
            OrderStore.removeOrder(context, key);
        } else {
            orderQueryHandler.sendEmptyMessageDelayed(handlerMsgWhat, querySequence[handlerMsgWhat] * 1000);
        }
    }
}
