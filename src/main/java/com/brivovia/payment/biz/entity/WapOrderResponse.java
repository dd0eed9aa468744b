/*
 * Turns the server's JSON reply to an order-creation request into a WapOrderResponse. An "ok"
 * reply is checked the same way as a query reply: RSA mode, then the signature over status,
 * secure_mode and raw rsp_data with GlobalVars.publicKey, before the body is parsed into trade id,
 * order time, amount and pay URL. Unlike a query reply, a non-ok status does not throw: the
 * status, error_code and error_msg are stored and the object is returned with rsp_data left null.
 */
package com.brivovia.payment.biz.entity;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.util.QueryStringBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WapOrderResponse {
	
	
	private String status;
	private String secure_mode;
	private String sign;
	private ResponseBody rsp_data;
	/**
	 * Log tag shared by every instance.
	 */
	private static String Tag = "WapOrderResponse";
	/**
	 * Set only when the reply's status is not "ok".
	 */
	private String errorCode;
	private String errorMsg;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSecure_mode() {
		return secure_mode;
	}
	public void setSecure_mode(String secure_mode) {
		this.secure_mode = secure_mode;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	public ResponseBody getRsp_data() {
		return rsp_data;
	}
	public void setRsp_data(ResponseBody rsp_data) {
		this.rsp_data = rsp_data;
	}
	
	
	/**
	 * Callers must check the returned status, since a non-ok reply returns normally. On the ok
	 * path, a bad mode, a bad signature or an empty body throws instead.
	 */
	public static WapOrderResponse parse(String jsonStr)throws JSONException,Exception{

    	WapOrderResponse response = new WapOrderResponse();
		JSONObject jsonObj = new JSONObject(jsonStr);
		String status = jsonObj .getString("status");
		// Compared ignoring case, as in QueryResponse.parse.
		if(jsonObj.getString("status") !=null && status.equalsIgnoreCase("ok")){//成功的返回
			String secureMode = jsonObj.getString("secure_mode");
			if(!secureMode.equalsIgnoreCase(ParamSigner.RSA_MODE)){//仅支持RSA一种校验方式
				throw new Exception("Valify SecureMode "+secureMode+" Error");
			}
			String sign  =jsonObj.getString("sign");//返回的签名
			String rspData = jsonObj.getString("rsp_data");//原始的返回body值
			// The sign value is not among the signed keys; rsp_data is signed as the raw string
			// before it is parsed.
			Map<String,String> stringItems = new HashMap<String,String>();
			stringItems.put("status", status);
			stringItems.put("secure_mode", secureMode);
			stringItems.put("rsp_data", rspData);
			//对返回的结果做签名校验
			String signData = QueryStringBuilder.build(stringItems);
			//RSA验证签名过程,sign是原始的签名
          Logs.d(Tag, signData);
			boolean verifyRlt = RsaSigner.verify(signData, sign, GlobalVars.publicKey);
			if(!verifyRlt){
				throw new Exception("Verify Signature Error");
			}
			// Fields are copied only after the signature has passed.
			response.setStatus(jsonObj.getString("status"));
			response.setSecure_mode(jsonObj.getString("secure_mode"));
			response.setSign(jsonObj .getString("sign"));
			String data = jsonObj.getString("rsp_data");
			// An empty body throws even after the signature has passed.
			if(TextUtils.isEmpty(data)){
				throw new Exception("Empty Body");
			}
			JSONObject jsObj = new JSONObject(data);
			ResponseBody r_data = new ResponseBody();
			response.setRsp_data(r_data);
			//支付订单号
			r_data.setTrade_id(jsObj.optString("trade_id"));
			//生成订单时间
			r_data.setOrder_time(jsObj.optString("order_time"));
			//业务订单金额
			r_data.setOrder_amt(jsObj.optString("order_amt"));
			//支付URL地址
			r_data.setPay_url(jsObj.optString("pay_url"));
				}else{//不成功的返回，记录错误码和错误信息
					// error_msg and error_code are read with getString, so a failure reply missing
					// either one throws a JSONException instead of returning.
					Logs.d(Tag, "Order Server return error. status is not ok.msg:"+jsonObj .getString("error_msg"));
					if(status ==null){
						status="error";
					}
					// Keeps the status as received, e.g. "fail", so callers can tell this path
					// from "ok".
					response.setStatus(status);
					response.setErrorCode(jsonObj.getString("error_code"));
					response.setErrorMsg(jsonObj.getString("error_msg"));
		}
		return response;

	}
	
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	/**
	 * Body of a successful order reply; pay_url is the channel payment address.
	 */
	public static class ResponseBody{
		//支付订单号
		private String trade_id;
		//订单总金额
		private String order_amt;
		//生成订单时间 
		private String order_time;
		//渠道支付url
		private String pay_url;
		public String getTrade_id() {
			return trade_id;
		}
		public void setTrade_id(String trade_id) {
			this.trade_id = trade_id;
		}
		
		public String getOrder_amt() {
			return order_amt;
		}
		public void setOrder_amt(String order_amt) {
			this.order_amt = order_amt;
		}
		public String getOrder_time() {
			return order_time;
		}
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		public String getPay_url() {
			return pay_url;
		}
		public void setPay_url(String pay_url) {
			this.pay_url = pay_url;
		}
		
	}
	
}
