/*
 * Runs a synchronous server query for one trade id through OrderQueryApi. A QueryResponse with
 * status "ok" and an order status of "00", "01" or "99" goes to succCall. Every other outcome goes
 * to failCall.
 */
package com.brivovia.payment.biz.query;

import android.content.Context;

import com.brivovia.payment.biz.api.OrderQueryApi;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.imp.ABSCallBack;

public class OrderQuery {
	private static final String STATUS_FAILED = "01";
	private static final String STATUS_CLOSED = "99";
	private static final String STATUS_SUCCESS = "00";

	public static void queryOrder(Context context, String trade_id,
			String extInfo, ABSCallBack succCall, ABSCallBack failCall) {
		// A result that is not a QueryResponse, null included, goes to failCall unchanged.
		Object rspObj = OrderQueryApi.queryOrder(trade_id);
		if (rspObj instanceof QueryResponse) {
			QueryResponse response = (QueryResponse) rspObj;
			if (response != null
					&& "ok".equalsIgnoreCase(response.getStatus())
					&& (STATUS_FAILED.equalsIgnoreCase(response.getRsp_data()
							.getOrder_status())
							|| STATUS_CLOSED.equalsIgnoreCase(response.getRsp_data()
									.getOrder_status()) || STATUS_SUCCESS
							.equalsIgnoreCase(response.getRsp_data()
									.getOrder_status()))) {
				// The caller's extInfo replaces the body's ext_info before succCall receives the
				// response.
				response.getRsp_data().setExt_info(extInfo);
				succCall.call(response);
			} else {
				// 服务器返回了结果但订单状态不在上述之列时, 将查询状态记为 "1"
				if (response != null
						&& "ok".equalsIgnoreCase(response.getStatus())) {
					OrderStore.setQueryStatus(context, trade_id, "1");
				}
				failCall.call(response);
			}
		} else {
			failCall.call(rspObj);
		}
	}

}
