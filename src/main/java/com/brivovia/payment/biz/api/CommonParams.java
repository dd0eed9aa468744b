/*
 * Fills the request fields shared by payment API calls from GlobalVars and the shared-vars
 * accessors. putCommonParams adds the top-level protocol fields to a parameter map, and
 * putDeviceParams adds user and device fields to a JSON body.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共字段
 */
public class CommonParams {
	public static final String VERSION_KEY = "version";
	public static final String APP_ID_KEY = "app_id";
	public static final String BIZ_ID_KEY = "biz_id";
	public static final String SECURE_MODE_KEY = "secure_mode";
	public static final String USER_ID_KEY = "user_id";
	
	public static void putCommonParams(HashMap<String, String> params) {
		params.put(APP_ID_KEY, GlobalVars.appId);
		params.put(VERSION_KEY, "1.0");
		params.put(SECURE_MODE_KEY, ParamSigner.secureMode);
		
		// biz_id is left out entirely when empty rather than sent as an empty value.
		if (!TextUtils.isEmpty(GlobalVars.bizId)) {
			params.put(BIZ_ID_KEY, GlobalVars.bizId);
		}
	}

	public static void putDeviceParams(JSONObject data) {
		try {
			// 用户信息
			data.put(USER_ID_KEY, GlobalVars.userId);
			// 设备信息
			data.put("sdk_ver", IShareVarsOperater.getSDK_VERSION());
			data.put("app_ver", IShareVarsOperater.getAPP_VERSION_CODE());
			data.put("country_id", IShareVarsOperater.getCountryCode());
			data.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
			data.put("model", GlobalVars.deviceInfo);
			data.put("language", GlobalVars.language);
			data.put("idfv", GlobalVars.idfv);
			data.put("os", GlobalVars.platform);
			data.put("os_ver", GlobalVars.screenInfo);
			data.put("app_env_id", GlobalVars.appEnvId);
			
			// device_id and utdid are likewise added only when non-empty.
			if (!TextUtils.isEmpty(GlobalVars.uniqueId)) {
				data.put("device_id", GlobalVars.uniqueId);
			}
			if (!TextUtils.isEmpty(GlobalVars.utdid)) {
				data.put("utdid", GlobalVars.utdid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
