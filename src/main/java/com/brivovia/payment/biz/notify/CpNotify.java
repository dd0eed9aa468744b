/*
 * Reports the result of an order query to the app's registered SDK callback listener, choosing the
 * pay listener first and the init listener otherwise. Results come either as a parsed
 * QueryResponse (notifyCp) or as a raw JSON object (notifyCpByResponse). For the success status,
 * the listener gets a Response carrying the order JSON and replies by setting a message. A
 * SUCCESSFUL or FAILURE reply marks the order notified locally, and some branches also sync that
 * status to the server. A failed or closed status goes to onErrorResponse instead. Each method
 * returns true only when the listener's reply was recognised or a failed or closed status was
 * handled.
 */
package com.brivovia.payment.biz.notify;

import android.content.Context;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.api.OrderSyncApi;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class CpNotify {
	private static String TAG = "CPNotifyUtil";
	/**
	 * Codes are compared case-insensitively with the order's order_status; any other code matches
	 * no branch and leaves the result false.
	 */
	private static final String STATUS_FAILED = "01";
	private static final String STATUS_CLOSED = "99";
	private static final String STATUS_SUCCESS = "00";

	/**
	 * Returns false when the response is null or its status is not "ok". buildNotifyBody runs
	 * before any listener is chosen, so a JSONException there is caught by the outer handler and
	 * also yields false.
	 */
	public static boolean notifyCp(Context context, QueryResponse response) {

		boolean result = false;
		if (response == null) {
			return result;
		}
		Logs.d(TAG, "order_query success , begin notify CP");

		if ("ok".equalsIgnoreCase(response.getStatus())) {

			QueryResponse.ResponseBody body = response.getRsp_data();

			try {
				JSONObject resp = buildNotifyBody(body);

				// The pay listener wins when both are registered; the init listener is only a
				// fallback.
				SDKCallbackListener listener = null;
				if (UCCallbackListenersSets.getPayListener() != null) {
					listener = UCCallbackListenersSets.getPayListener();
				} else if (UCCallbackListenersSets.getInitListener() != null) {
					listener = UCCallbackListenersSets.getInitListener();
				}

				if (listener == null) {
					Logs.a(TAG, "notify_cp", "oid=" + body.getTrade_id()
							+ "" + "&rs=fail&desc=Notify Fail For No Available"
							+ " Listeners");
				} else if (STATUS_SUCCESS.equalsIgnoreCase(body
						.getOrder_status())) {

					if (UCCallbackListenersSets.getPayListener() != null
							|| UCCallbackListenersSets.getInitListener() != null) {
						// The order JSON from buildNotifyBody travels as a string in the data
						// field, alongside the trade id, so the listener can read the whole order.
						Response cpResponse = new Response();
						cpResponse.setStatus(1);
						cpResponse.setType(101);
						cpResponse.setData(resp.toString());
						cpResponse.setTradeId(body.getTrade_id());

						Logs.w(TAG, "notify_cp," + "oid="
								+ body.getTrade_id()
								+ "&rs=Start&msg=Notify Start");

						// An exception from the listener is only logged, so the reply check below
						// still runs. The listener answers by setting a message on cpResponse.
						try {
							listener.onSuccessful(1, cpResponse);
						} catch (Exception ex) {
							Logs.w(TAG, "CP APP Cause An Err:"
									+ ex.getMessage() + " ,On Order:"
									+ body.getTrade_id());
						}

						// The reply is matched case-insensitively against the NotifyStatus names.
						// A null message means the listener set nothing, which is handled
						// separately below.
						try {
							if (cpResponse.getMessage() != null
									&& cpResponse.getMessage().equalsIgnoreCase(
											NotifyStatus.SUCCESSFUL.getName())) {
								Logs.a(TAG, "notify_cp",
										"oid="
												+ body.getTrade_id()
												+ "&rs=succ&desc=CP Resp 'Success',Start Sync To Server");
								// The local status is written before the server sync, so it is
								// kept even if the sync fails. The stored order is removed only
								// when the sync reports success.
								OrderStore.setNotifyStatus(context,
										body.getTrade_id(),
										NotifyStatus.SUCCESSFUL.getName());
								syncNotifyStatus(context, body.getTrade_id(),
										NotifyStatus.SUCCESSFUL);
								result = true;
							}
							// unsuccess
							else if (cpResponse.getMessage() != null
									&& cpResponse.getMessage().equalsIgnoreCase(
											NotifyStatus.FAILURE.getName())) {
								Logs.a(TAG, "notify_cp",
										"oid="
												+ body.getTrade_id()
												+ "&rs=succ&desc=CP Resp 'UnSuccess',Start Sync To Server");

								// A FAILURE reply is stored and synced the same way as a success
								// and still counts as handled, so the method returns true.
								OrderStore.setNotifyStatus(context,
										body.getTrade_id(),
										NotifyStatus.FAILURE.getName());
								syncNotifyStatus(context, body.getTrade_id(),
										NotifyStatus.FAILURE);

								result = true;
							}
							// invalid value
							else if (cpResponse.getMessage() != null) {
								Logs.a(TAG, "notify_cp", "oid="
										+ body.getTrade_id()
										+ "&rs=fail&desc=CP Resp "
										+ "Invalid Value " + cpResponse.getMessage());
								result = false;
							}
							// do not supply result
							else {
								Logs.a(TAG, "notify_cp", "oid="
										+ body.getTrade_id() + "&rs=fail&desc=CP Do No " + "Resp");
								result = false;
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else if (STATUS_FAILED.equalsIgnoreCase(body
						.getOrder_status())
						|| STATUS_CLOSED.equalsIgnoreCase(body
								.getOrder_status())) {

					// For failed or closed orders no server sync happens. PAY_FAILED is stored and
					// the order is removed from OrderStore straight away.
					listener.onErrorResponse(new SDKError("Pay Unsuccess",
							4104));
					OrderStore.setNotifyStatus(context, body.getTrade_id(),
							NotifyStatus.PAY_FAILED.getName());
					OrderStore.removeOrder(context, body.getTrade_id());
					result = true;

				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}

		return result;
	}

	/**
	 * Copies the body's fields into JSON under fixed snake_case keys, with getRate stored as
	 * coin_rate. A null attach_info becomes an empty string, so that key is always present.
	 */
	private static JSONObject buildNotifyBody(
			QueryResponse.ResponseBody body) throws JSONException {
		JSONObject resp = new JSONObject();
		resp.put("prd_id", body.getPrd_id());
		resp.put("order_id", body.getOrder_id());
		resp.put("trade_id", body.getTrade_id());
		resp.put("currency", body.getCurrency());
		resp.put("pay_type", body.getPay_type());
		resp.put("order_amt", body.getOrder_amt());
		resp.put("coin_rate", body.getRate());
		resp.put("order_status", body.getOrder_status());
		resp.put("finish_time", body.getFinish_time());
		resp.put("prd_name", body.getPrd_name());
		resp.put("order_time", body.getOrder_time());
		resp.put("ext_info", body.getExt_info());

		if (body.getAttach_info() != null) {
			resp.put("attach_info", body.getAttach_info());
		} else {
			resp.put("attach_info", "");
		}

		return resp;
	}

	/**
	 * The sync call is synchronous. A false result leaves the order in OrderStore.
	 */
	private static void syncNotifyStatus(Context context,
			final String trade_id, final NotifyStatus status) {
		boolean syncFlag = OrderSyncApi.syncNotifyStatus(trade_id, status);

		if (syncFlag) {
			OrderStore.removeOrder(context, trade_id);
		}
	}

	/**
	 * Reads the nested respData object, adds app_id and an imei key filled from
	 * GlobalVars.deviceModel, and returns that nested object. It throws JSONException when
	 * respData is absent.
	 */
	private static JSONObject appendDeviceInfo(JSONObject data)
			throws JSONException {
		JSONObject resp = data.getJSONObject("respData");
		resp.put("app_id", GlobalVars.appId);
		resp.put("imei", GlobalVars.deviceModel);
		return resp;
	}

	/**
	 * Follows the notifyCp flow on a JSON object that needs trade_id and order_status keys, with
	 * three differences. Orders are marked through GoogleOrderStore, a FAILURE reply is not
	 * synced, and a failed status reaches the listener only when a network is connected. g_oid
	 * appears only in the no-listener log. A missing key makes getString throw, which the outer
	 * catch turns into false.
	 */
	public static boolean notifyCpByResponse(Context context,
			String g_oid, JSONObject resp) {

		boolean result = false;

		try {
			SDKCallbackListener listener = null;
			if (UCCallbackListenersSets.getPayListener() != null) {
				listener = UCCallbackListenersSets.getPayListener();
			} else if (UCCallbackListenersSets.getInitListener() != null) {
				listener = UCCallbackListenersSets.getInitListener();
			}

			if (listener == null) {
				Logs.a(TAG,
						"notify_cp",
						"gw_oid=" + g_oid
								+ "&rs=fail&desc=Notify Fail For No Available"
								+ " Listeners");
			} else {
				// Building this log line has its own handler, so a failure here is logged with a
				// code and the status check still runs.
				try {
					Logs.a(TAG, "order_query", "gw_oid="
							+ resp.getString("trade_id")
							+ "&rs=succ&desc="
							+ "resp:"
							+ resp.toString());
				} catch (Exception e) {
					Logs.e(TAG, "unable to generate query response string", 6053);
				}

				if (STATUS_SUCCESS
						.equalsIgnoreCase(resp.getString("order_status"))) {

					if (UCCallbackListenersSets.getPayListener() != null
							|| UCCallbackListenersSets.getInitListener() != null) {
						Response cpResponse = new Response();
						cpResponse.setStatus(1);
						cpResponse.setType(101);
						cpResponse.setData(resp.toString());
						cpResponse.setTradeId(resp.getString("trade_id"));

						Logs.w(TAG, "notify_cp," + "gw_oid="
								+ resp.getString("trade_id")
								+ "&rs=Start&msg=Notify Start");

						try {
							listener.onSuccessful(1, cpResponse);
						} catch (Exception ex) {
							Logs.w(TAG,
									"CP APP Cause An Err:" + ex.getMessage()
											+ " ,On Order:"
											+ resp.getString("trade_id"));
						}

						try {
							if (cpResponse.getMessage() != null
									&& cpResponse.getMessage().equalsIgnoreCase(
											NotifyStatus.SUCCESSFUL.getName())) {
								Logs.a(TAG,
										"notify_cp",
										"gw_oid="
												+ resp.getString("trade_id")
												+ "&rs=succ&desc=CP Resp 'Success',Start Sync To Server");
								DebugLog.log("googlePay","startNotifiGoogleResultToCP","CP 收到回应 OPERATE_SUCCESS_MSG");
								 // The order is marked notified before the sync. The sync uses
								 // GlobalVars.context and the trade id from cpResponse, not the given
								 // context.
								 GoogleOrderStore.markCpNotified(context,
								 resp.getString("trade_id"));
								 syncNotifyStatus(GlobalVars.context,
										 cpResponse.getTradeId(),NotifyStatus.SUCCESSFUL);
								result = true;
							}
							// unsuccess
							else if (cpResponse.getMessage() != null
									&& cpResponse.getMessage().equalsIgnoreCase(
											NotifyStatus.FAILURE.getName())) {
								Logs.a(TAG,
										"notify_cp",
										"gw_oid="
												+ resp.getString("trade_id")
												+ "&rs=succ&desc=CP Resp 'UnSuccess',Start Sync To Server");

								 // A FAILURE reply marks the order notified but sends nothing to
								 // the server; the result is still true.
								 GoogleOrderStore.markCpNotified(context,
								 resp.getString("trade_id"));

								result = true;
							}
							// invalid value
							else if (cpResponse.getMessage() != null) {
								Logs.a(TAG,
										"notify_cp",
										"gw_oid="
												+ resp.getString("trade_id")
												+ "&rs=fail&desc=CP Resp "
												+ "Invalid Value "
												+ cpResponse.getMessage());
								result = false;
							}
							// do not supply result
							else {
								Logs.a(TAG,
										"notify_cp",
										"gw_oid="
												+ resp.getString("trade_id")
												+ "&rs=fail&desc=CP Do No "
												+ "Resp");
								result = false;
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else if (STATUS_FAILED.equalsIgnoreCase(resp
						.getString("order_status"))
						|| STATUS_CLOSED.equalsIgnoreCase(resp
								.getString("order_status"))) {

					// 联网时才向 CP 回调支付失败
					if (NetworkUtil.isConnected(context) || NetworkUtil.isMobileConnected(context)) {
							listener.onErrorResponse(new SDKError(
									"Pay Unsuccess", 4104));
					}
					// The order is marked notified whether or not the error callback ran, and the
					// result is true either way.
					GoogleOrderStore.markCpNotified(context,
							 resp.getString("trade_id"));
					result = true;

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return result;
	}

}
