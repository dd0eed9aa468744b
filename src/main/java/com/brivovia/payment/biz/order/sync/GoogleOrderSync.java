/*
 * Verifies one order with the payment server and reports the outcome. syncOrderStatus adds device
 * fields, notify_url and user_info to the caller's JSON, places it as req_data next to the common
 * params and the service name, signs the parameter string with the RSA private key, and posts it.
 * A response whose status is "ok", compared without case, is passed to
 * GoogleOrderNotifyHandler.notifyCp and reported to the single static listener as success; every
 * other outcome is reported as a failure. The method returns true only in the "ok" case and
 * records the elapsed time as a success or failure metric.
 */
package com.brivovia.payment.biz.order.sync;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.api.CommonParams;
import com.brivovia.payment.biz.entity.GoogleSyncResponse;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.sync.handler.GoogleOrderNotifyHandler;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOrderSync {
	private static final String SYNC_TAG="GoogleWalletOrderSync";
	
	private final static String SERVICE_NAME="com.aligames.gw.order.verify";
	
	/**
	 * On failure, result carries the server error_code, "no_network", or an exception message,
	 * depending on where the sync stopped.
	 */
	public static interface SyncListener{
		public void onSyncSuccess(String orderId,String result);
		public void onSyncFailure(String orderId,String result);
	}
	
	/**
	 * One listener is shared by all calls; setListener replaces it, and while it is null no
	 * callbacks are made.
	 */
	private static SyncListener listener;
	
	public static void setListener(SyncListener listener) {
		GoogleOrderSync.listener = listener;
	}

	/**
	 * orderRequest is modified in place, so the caller's JSON object afterwards also contains the
	 * device fields, notify_url and user_info.
	 */
	public static boolean syncOrderStatus(String orderId,JSONObject orderRequest,NotifyStatus status){
		String SYNC_URL=DefaultConfig.apiUrl;
		Logs.d(SYNC_TAG, "开始同步Google订单状态同步接口["+SYNC_URL+"]....");
		Logs.logEvent(SYNC_TAG, "gw_sync","oid="+orderId+"&rs=start");
		DebugLog.log("googlePay", "SyncResult","");
		String result="";
		long now = System.currentTimeMillis();
		HttpConnection conn=new HttpConnection();
		HashMap<String,String> params=new HashMap<String,String>();
		GoogleSyncResponse syncResp=null;
		boolean rs = false;
		try {
			CommonParams.putCommonParams(params);
			params.put("service",SERVICE_NAME);
			CommonParams.putDeviceParams(orderRequest);
			orderRequest.put("notify_url", GlobalVars.notifyUrl);
			orderRequest.put("user_info",GlobalVars.userInfo);
			String orderData=orderRequest.toString();
			params.put("req_data", orderData);
			// The sign string is built before "sign" is added to params, so the signature covers
			// every parameter except itself; adding sign earlier would change the signed content.
			String content=ParamSigner.buildSignString(params, null, true);
			Logs.d(SYNC_TAG, "签名原始串:"+content);
			String sign=RsaSigner.sign(content, GlobalVars.privateKey);
			Logs.d(SYNC_TAG, "签名结果:"+sign);
			params.put("sign",sign);
			byte [] data=conn.postSignedData(SYNC_URL, params);
			// A null or empty body is treated the same as a network failure.
			if (data!=null&&data.length> 0) {
				try {
					Logs.logRaw(SYNC_TAG, "gw_sync,oid="+orderId+"&rs=resp&desc=Remote Server Resp:"+new String(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String ret = new String(data,"UTF-8");
				syncResp=GoogleSyncResponse.parse(ret);
				Logs.d(SYNC_TAG, "通知状态同步完毕." + syncResp.getStatus());
				// On success the CP is notified before the listener is called, and result becomes
				// "ok", which alone makes the method return true.
				if (syncResp.getStatus().equalsIgnoreCase("ok")) {
					Logs.logEvent(SYNC_TAG,"gw_sync", "oid="+orderId+"&rs=succ&desc=Sync Success");
					result = "ok";
					DebugLog.log("googlePay", "SyncResult","服务器校验成功，调用 startNotifyCP（）通知CP ");
					GoogleOrderNotifyHandler.notifyCp(orderId, syncResp);
					notifyListener(true, orderId, result);
				} else {
					result = "response status:"+syncResp.getStatus();
					// The listener receives the server error code, while result keeps the status
					// text for the failure metric.
					notifyListener(false, orderId, syncResp.getError_code());
				}				
			} else {
				//无法获得有效的Response,认为网络异常
				result = "no_network";
				Logs.logEvent(SYNC_TAG, "gw_sync", "oid="+orderId+"&rs=fail&desc=Fail For Network Error");
				notifyListener(false, orderId, result);
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			result=e.getMessage();
			Logs.logEvent(SYNC_TAG, "gw_sync", "oid="+orderId+"&rs=fail&desc=Sync Fail For:Unsupport Encoding");
			notifyListener(false, orderId, result);
		}catch(ClientProtocolException e){
			e.printStackTrace();
			result= "no_network";
			Logs.logEvent(SYNC_TAG, "gw_sync", "oid="+orderId+"&rs=fail&desc=Sync Fail For:Network Occur Error");
			notifyListener(false, orderId,result);
		}catch(JSONException e){
			e.printStackTrace();
			result=e.getMessage();
			Logs.logEvent(SYNC_TAG, "gw_sync", "oid="+orderId+"&rs=fail&desc=Sync Fail For:Json Error");
			notifyListener(false, orderId, result);
		}catch(IllegalBlockSizeException e1){
			result=e1.getMessage();
			e1.printStackTrace();
			Logs.logEvent(SYNC_TAG, "gw_sync","oid="+orderId+"&rs=fail&desc=Sync Fail For:"+e1.getMessage());
			notifyListener(false, orderId, result);
		}catch(Exception e2){
			result=e2.getMessage();
			e2.printStackTrace();
			Logs.logEvent(SYNC_TAG, "gw_sync","oid="+orderId+"&rs=fail&desc=Sync Fail For:"+e2.getMessage());
			notifyListener(false, orderId, result);
		}
		// now becomes the elapsed time in milliseconds, measured from before the request was
		// built.
		now=System.currentTimeMillis()-now;
		// For example, result "ok" returns true and calls markSuccess, while "no_network" or a
		// server status such as "response status:fail" returns false and calls markFail with that
		// text.
		if(!TextUtils.isEmpty(result)&&result.equals("ok")){
			rs = true;
			Logs.markSuccess("sync.order.gw", now);
		}else{
			rs = false;
			Logs.markFail("sync.order.gw",result, now);
		}
		return rs;
	}

	/**
	 * Routes the outcome to onSyncSuccess or onSyncFailure, or does nothing when no listener has
	 * been set.
	 */
	private static void notifyListener(boolean success,String orderId,String result){
		if (listener==null) {
			return;
		}
		if (success) {
			listener.onSyncSuccess(orderId, result);
		}else{
			listener.onSyncFailure(orderId, result);
		}
	}
}
