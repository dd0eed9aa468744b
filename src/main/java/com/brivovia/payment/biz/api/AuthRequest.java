/*
 * Calls the authorization service. requestAuth builds the common parameters plus a JSON req_data
 * with device details, signs the parameter string with the RSA private key, posts it and hands the
 * UTF-8 response to AuthResponse.parse. Failures become SDKError codes, and authWithRetry wraps
 * the whole call with one extra attempt.
 */
package com.brivovia.payment.biz.api;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.sdk.SDKError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest {
	
	private static final String TAG = "Auth";
	private static final String AUTH_SERVICE_NAME = "com.aligames.sdk.auth";
	
	/**
	 * 执行授权，失败重试一次
	 */
	public static void authWithRetry() throws SDKError {
		try {
			// Any exception from the first attempt triggers exactly one more attempt. An error
			// from the second attempt reaches the caller, and the first one is discarded.
			requestAuth();
		} catch (Exception e) {
			// 执行重试
			requestAuth();
		}
	}

	/**
	 * Error codes: -256 for encoding, -257 for network failures and NullPointerException, -258 for
	 * JSON, block size and all other errors. An SDKError raised inside, such as AuthResponse.parse's,
	 * keeps its own code.
	 */
	public static void requestAuth() throws SDKError {
		String authUrl = DefaultConfig.apiUrl;
		Logs.d(TAG, "开始调用授权接口[" + authUrl + "]....");
		
		try {
			// 构建授权请求参数
			HashMap<String, String> options = new HashMap<String, String>();
			CommonParams.putCommonParams(options);
			options.put("service", AUTH_SERVICE_NAME);
			
			JSONObject reqData = new JSONObject();
			
			// 添加设备信息
			CommonParams.putDeviceParams(reqData);

			reqData.put("publish_platform", GlobalVars.publishPlatform);
	
			options.put("req_data", reqData.toString());

			// The signature is computed before "sign" is put into options, so the signed string
			// never contains the signature itself. Every other field, including req_data, must
			// already be in options at this point.
			String data = ParamSigner.buildSignString(options, null, true);
			Logs.d(TAG, "授权参数" + data);
			
			String signature = RsaSigner.sign(data, IShareVarsOperater.getPRIVATE_KEY());
			options.put("sign", signature);
			
			/**
			 * 调用接口
			 */
			HttpConnection connection = new HttpConnection();
			// The posted map now includes the sign entry alongside the signed fields.
			byte[] bytes = connection.postSignedData(authUrl, options);
			// A null or empty response is reported as a network error, -257.
			if (bytes == null || bytes.length == 0) {
				throw new SDKError("network occur error,please make sure network is connected.",
						-257);
			}
			String content = new String(bytes, "UTF-8");
			
			/**
			 * 解析
			 */
			AuthResponse.parse(content);
			Logs.d(TAG, "授权返回" + content);
			
			Logs.d(TAG, "授权完毕.");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:unsupport encoding.",
					-256);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.",
					-257);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network read data occur error.",
					-257);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Json Object is error.",
					-258);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.",
					-257);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Data is error.",
					-258);
		} catch (SDKError e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Data is error.",
					-258);
		}
	}
}
