/*
 * Forwards a Google order's sync response to the CP on a background task. A private helper reports
 * the notify status to the server and deletes the local order only when that report succeeds.
 */
package com.brivovia.payment.biz.sync.handler;

import android.content.Context;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.api.OrderSyncApi;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.biz.notify.CpNotify;
import com.brivovia.payment.biz.entity.GoogleSyncResponse;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;

import org.json.JSONObject;

/**
 * Google Order Notify CP
 *
 */
public class GoogleOrderNotifyHandler {

	private static String TAG = "GoogleOrderNotifyHandler";

	private static int TIMEOUT_MS = 10 * 1000;

	private static boolean notifying = false;
	/**
	 * 通知CP订单充值货币是否成功
	 *
	 * @param response
	 */
	public static void notifyCp(final String tradeId, final GoogleSyncResponse response) {
		DebugLog.log("googlePay", "startNotifyCP", "startNotifyCP");

		// The call returns at once and the notification runs later on TaskExecutor, so the caller
		// cannot learn whether it worked.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// rsp_data must be JSON object text. A parse failure or any exception from
					// CpNotify is logged with code 6050 and not rethrown.
					JSONObject obj = new JSONObject(response.getRsp_data());
					CpNotify.notifyCpByResponse(GlobalVars.context, tradeId, obj);
				} catch (Exception e) {
					Logs.e(TAG, "Order:" + tradeId + " Notify Google Order To CP Fail Cause By:" + e.getMessage(), 6050);
				}
			}
		});
	}

	private static void handleNotifyStatus(Context context, String tradeId, NotifyStatus status) {
		boolean syncFlag = OrderSyncApi.syncNotifyStatus(tradeId, status);
		// If the status sync fails, the order stays in OrderStore.
		if (syncFlag) {
			OrderStore.removeOrder(context, tradeId);
		}
	}
}
