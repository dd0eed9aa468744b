/*
 * Copies optional user and environment strings from params into global state: user_info, user_id
 * (also into SdkState), notify_url and app_env_id. Each value is written only when present and
 * non-null, so an absent key keeps the earlier value, and null params change nothing. Always
 * returns null.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * 
 *Description 设置key-value命令接口
 *
 */
public class SetInfoCommander implements ICall{

	@Override
	public Bundle call(Commands apiName, Bundle params, Activity activity,
			SDKCallbackListener listener) {
		Logs.d("SetInfoCommander", "hello SetInfoCommander");
		if(params!=null){
			String userInfo = params.getString("user_info");
			if(userInfo !=null){
				GlobalVars.userInfo = userInfo;
			}
			
			String userId = params.getString("user_id");
			if(userId !=null){
			    GlobalVars.userId = userId;
                // The same user id is kept in both GlobalVars and SdkState.
                SdkState.userId = userId;
            }
			
		}
		if(params!=null){
			String notifyUrl = params.getString("notify_url");
			if(notifyUrl !=null){
				GlobalVars.notifyUrl = notifyUrl;
			}
			
		}
		if(params!=null){
			String appEnvId = params.getString("app_env_id");
			if(appEnvId !=null){
				GlobalVars.appEnvId = appEnvId;
			}
			
		}
		
		return null;
	}

}
