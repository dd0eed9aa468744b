/*
 * Static state shared across the payment flow: the auth response, the product list, two Vector
 * lists of pending orders, the current page id and the pay config callback. It also offers a
 * helper that reports a failed payment to the registered listener. The static block creates both
 * pending lists empty and sets the page id to 0 when the class loads.
 */
package com.brivovia.payment.biz.notify;

import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class ShareVars {

	public static AuthResponse authResponse;
	public static List<Product> products;

	/**
	 * Each Vector operation is synchronised on its own. Every element maps string keys to
	 * JSONObject values.
	 */
	public static Vector<HashMap<String, JSONObject>> pendingOrders;
	public static Vector<HashMap<String, JSONObject>> pendingSmsOrders;
	public static int currentPageId;
	
	public static Callback payConfig  ;

	static {
		pendingOrders = new Vector<HashMap<String, JSONObject>>();
		pendingSmsOrders = new Vector<HashMap<String, JSONObject>>();

		currentPageId = 0;
	}

	
	/**
	 * Uses the same listener order as CpNotify, pay first and then init. With no listener
	 * registered nothing happens. trade_id is used only in the log written when the callback
	 * throws.
	 */
	public static void  notifyOrderFail(String trade_id) {
		try {
			SDKCallbackListener listener = null;
			if (UCCallbackListenersSets.getPayListener() != null) {
				listener = UCCallbackListenersSets.getPayListener();
			} else if (UCCallbackListenersSets.getInitListener() != null) {
				listener = UCCallbackListenersSets.getInitListener();
			}
			if(listener != null){
				listener.onErrorResponse(new SDKError("Pay Unsuccess",
						4104)); 
			}
		} catch (Exception e1) {
			Logs.e("ShareVars", "OrderId:" + trade_id + " Fail To Notify OrderFail Value To CP",
					6054);
		}
	}
}
