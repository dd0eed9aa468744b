/*
 * Turns the server's JSON reply to an order query into a QueryResponse, but only after the reply's
 * secure mode and RSA signature check out. parse accepts only a status of "ok"; any other status
 * throws with the server's error_msg. The signed text is built from status, secure_mode and the
 * raw rsp_data string, then verified with GlobalVars.publicKey. Only after that are the top-level
 * fields copied and rsp_data parsed a second time, as a nested JSON object, into a ResponseBody
 * whose fields are all strings.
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

/**
 * 
 *Description 订单查询返回结果
 *
 */
public class QueryResponse{

	
	/**
	 * Top-level fields hold the values exactly as received; parse fills them only on a verified
	 * "ok" reply.
	 */
	private String status;
	private String secure_mode;
	private String sign;
	/**
	 * Nested body, built by parse from the rsp_data text once the signature has passed.
	 */
	private ResponseBody rsp_data;
	/**
	 * The whole reply text as handed to parse, kept unchanged.
	 */
	private String originalJsonStr;
	

	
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
	
	
	public String getOriginalJsonStr() {
		return originalJsonStr;
	}
	public void setOriginalJsonStr(String originalJsonStr) {
		this.originalJsonStr = originalJsonStr;
	}
	/**
	 * Because getString throws for absent keys, a reply missing status, secure_mode, sign or
	 * rsp_data (or error_msg on failure) ends in a JSONException. Text that is not JSON does the
	 * same.
	 */
	public static QueryResponse parse(String jsonStr)throws JSONException,Exception{

    	QueryResponse response = new QueryResponse();
		JSONObject jsonObj = new JSONObject(jsonStr);
		String status = jsonObj .getString("status");
		// Compared ignoring case, so "OK" and "ok" both take the success path.
		if(jsonObj.getString("status") !=null && status.equalsIgnoreCase("ok")){//成功的返回
			String secureMode = jsonObj.getString("secure_mode");
			// RSA is the only secure mode accepted; the mode is also compared ignoring case.
			if(!secureMode.equalsIgnoreCase(ParamSigner.RSA_MODE)){//仅支持RSA一种校验方式
				throw new Exception("SDK not support " +secureMode+" secure mode.");
			}
			String sign  =jsonObj.getString("sign");//返回的签名
			String rspData = jsonObj.getString("rsp_data");//原始的返回body值
			// Only these three keys are signed, and sign itself is left out; rsp_data goes in as
			// the raw string, so the check covers the body exactly as sent, before it is parsed.
			Map<String,String> stringItems = new HashMap<String,String>();
			stringItems.put("status", status);
			stringItems.put("secure_mode", secureMode);
			stringItems.put("rsp_data", rspData);
			//对返回的结果做签名校验
			String signData = QueryStringBuilder.build( stringItems);
			//RSA验证签名过程,sign是原始的签名
          Logs.d("QueryResponse", signData);
			// Verification runs before any field is copied into the result, so a reply that fails it never
			// yields a populated object.
			boolean verifyRlt = RsaSigner.verify(signData, sign, GlobalVars.publicKey);
			if(!verifyRlt){
				throw new Exception("Verify signature occur error,invalid data.");
			}
			
			// Keeps the full reply text, e.g. for callers that need the raw JSON later.
			response.setOriginalJsonStr(jsonStr);
			response.setStatus(jsonObj.getString("status"));
			response.setSecure_mode(jsonObj.getString("secure_mode"));
			response.setSign(jsonObj .getString("sign"));
			
			String data = jsonObj.getString("rsp_data");
			// An empty body string throws here, even though the signature has already passed.
			if(TextUtils.isEmpty(data)){
				throw new Exception("Query body is empty.");
			}
			// rsp_data must itself hold a JSON object; any other text throws a JSONException.
			JSONObject jsObj = new JSONObject(data);
			ResponseBody r_data = new ResponseBody();
			// r_data is attached before it is filled, and the setters below change the same
			// object.
			response.setRsp_data(r_data);
			//附加信息
			if(jsObj.has("attach_info")){
				// attach_info, finish_time, order_id and rate are set only when their key is
				// present, so they stay null when absent. The other fields use optString and
				// become "" when their key is missing.
				r_data.setAttach_info(jsObj.optString("attach_info"));
			}
			//币种
			r_data.setCurrency(jsObj.optString("currency"));
			//交易完成时间
			if(jsObj.has("finish_time")){
				r_data.setFinish_time(jsObj.optString("finish_time"));	
			}
			//业务订单金额
			r_data.setOrder_amt(jsObj.optString("order_amt"));
			//订单ID
			if(jsObj.has("order_id")){
			   r_data.setOrder_id(jsObj.optString("order_id"));
			}
			//交易状态
			r_data.setOrder_status(jsObj.optString("order_status"));
			//订单生成时间
			r_data.setOrder_time(jsObj.optString("order_time"));
			//支付类型
			r_data.setPay_type(jsObj.optString("pay_type"));
			//业务产品ID
			r_data.setPrd_id(jsObj.optString("prd_id"));
			//利率汇率
			if(jsObj.has("rate")){
			   r_data.setRate(jsObj.optString("rate"));
			}
			//业务产品名称
			r_data.setPrd_name(jsObj.optString("prd_name"));
			//支付订单号
			r_data.setTrade_id(jsObj.optString("trade_id"));
		}else{//不成功的返回
			// Failure path: every status other than "ok" throws, carrying error_msg from the
			// reply.
			throw new Exception("Query Server return error. status is not ok.msg:"+jsonObj .getString("error_msg"));
		}
		return response;

	}
	
	/**
	 * Plain string holder for the query body; parse never sets prd_type or ext_info.
	 */
	public static class ResponseBody{
		//支付订单号
		private String trade_id;
		//业务订单ID
		private String order_id;
		//业务产品ID
		private String prd_id;
		//业务产品类型
		private String prd_type;
		//业务产品名称
		private String prd_name;
		//业务订单金额
		private String order_amt;
		//利率汇率
		private String rate;
		//交易状态
		private String order_status;
		//币种
		private String currency;
		//支付产品类型
		private String pay_type;
		//订单生成时间
		private String order_time;
		//交易完成时间
		private String finish_time;
		//附加信息
		private String attach_info;
		//预留信息
		private String ext_info;
		public String getTrade_id() {
			return trade_id;
		}
		public void setTrade_id(String trade_id) {
			this.trade_id = trade_id;
		}
		public String getOrder_id() {
			return order_id;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		public String getPrd_id() {
			return prd_id;
		}
		public void setPrd_id(String prd_id) {
			this.prd_id = prd_id;
		}
		public String getPrd_type() {
			return prd_type;
		}
		public void setPrd_type(String prd_type) {
			this.prd_type = prd_type;
		}
		public String getPrd_name() {
			return prd_name;
		}
		public void setPrd_name(String prd_name) {
			this.prd_name = prd_name;
		}
		public String getOrder_amt() {
			return order_amt;
		}
		public void setOrder_amt(String order_amt) {
			this.order_amt = order_amt;
		}
		public String getRate() {
			return rate;
		}
		public void setRate(String rate) {
			this.rate = rate;
		}
		public String getOrder_status() {
			return order_status;
		}
		public void setOrder_status(String order_status) {
			this.order_status = order_status;
		}
		public String getCurrency() {
			return currency;
		}
		public void setCurrency(String currency) {
			this.currency = currency;
		}
		public String getPay_type() {
			return pay_type;
		}
		public void setPay_type(String pay_type) {
			this.pay_type = pay_type;
		}
		public String getOrder_time() {
			return order_time;
		}
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		public String getFinish_time() {
			return finish_time;
		}
		public void setFinish_time(String finish_time) {
			this.finish_time = finish_time;
		}
		public String getAttach_info() {
			return attach_info;
		}
		public void setAttach_info(String attach_info) {
			this.attach_info = attach_info;
		}
		public String getExt_info() {
			return ext_info;
		}
		public void setExt_info(String ext_info) {
			this.ext_info = ext_info;
		}
		
		
	}
	
}
