/*
 * Runs SDK initialization. call stores the activity as the context and then runs init. init
 * registers the init listener, sets up SdkState, the utdid, DebugLog and GlobalVars, and then
 * requires a non-empty app_id. If no country code is set and the "Init" preferences have never
 * recorded hadSetCountryCode, a country-choice intent is handed to the core callback listener
 * instead of starting authorization through InitController. Any exception clears
 * GlobalVars.logEnabled and reports the message through callbackInitResult.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.BuildConfig;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.core.control.InitController;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.plugin.PluginContextFacade;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

/**
 * 
 *Description SDK初始化命令
 *
 */
public class InitCommander implements ICall{

    private static final String TAG = "InitCommander";
    
    /**
     * Set by every call before init runs, because init and openCountryChoice both read it.
     */
    private Context context = null;
    
	@Override
	public Bundle call(Commands apiName, Bundle params, Activity activity,
			SDKCallbackListener listener) {
		context = activity;
		init(params, listener);
		return null;
	}

	/**
	 * Does not start an activity itself. It wraps the extras ("from" = "core", work type 0 and the
	 * flag) in an intent and passes it under "intent" with code 0 to the core callback listener,
	 * the same shape PayCommander.enterSdkPayDialog uses with work type 1.
	 */
	private void openCountryChoice(boolean hadSetCountryCode) {
	    Intent loadingIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("from", "core");
        extras.putBoolean("hadSetCountryCode", hadSetCountryCode);
        extras.putInt("activity_work_type", 0);
        loadingIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        loadingIntent.putExtra("data", extras);
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable("intent", loadingIntent);
        CoreDispatcher.getInstance().getCallbackListener().callback(0, resultBundle);
	}
	
	private void init(Bundle params, SDKCallbackListener listener) {
		if (params != null) {
			//记录callback监听器
			try {
                // Registered first so that the catch block's callbackInitResult can reach this
                // listener.
                UCCallbackListenersSets.setInitListener(listener);
                long t0 = System.currentTimeMillis();
                //使用前的预配置
                SdkState.appKey = CoreDispatcher.getInstance().getShellVersion();
                // Must run before initUtdid, which reads SdkState.utdid.
                SdkState.initialize(context, params);
                GlobalVars.initUtdid(context, SdkState.utdid);
                
                DebugLog.init("logs");
                DebugLog.getInstance().getLogConfig().setDebug(BuildConfig.DEBUG_FLAG.booleanValue());
                GlobalVars.init(context, params);
                Logs.a(TAG, "init_sdk", "rs=start");
                String appId = params.getString("app_id");
                // A missing or empty app_id sends an error with code 4096 to the listener and logs
                // code 6015; the plugin facade and authorization are then skipped.
                if (TextUtils.isEmpty(appId)) {
                    Log.e(TAG, "Init fail for AppId is null");
                    listener.onErrorResponse(new SDKError("AppId not allow empty.",
                            4096));
                    Logs.a(TAG, "init_sdk", "rs=fail&code=6015");
                } else {
                    PluginContextFacade.INSTANCE.init(context);
                    
                    boolean startAuthorize = true;
                    //如果没有配置国家码，进入国家选择
                    if (IShareVarsOperater.getCountryCode() == null) {
                        // Private "Init" preferences; getBoolean returns false when the key has
                        // never been written, so the choice is shown in that case.
                        SharedPreferences preferences = context.getSharedPreferences("Init", Context.MODE_PRIVATE);
                        boolean hadSetCountryCode = preferences.getBoolean("hadSetCountryCode", false);
                        if (!hadSetCountryCode) {  
                            // Tells later code that the country choice is shown; authorization is
                            // not started in this call.
                            GlobalVars.featureFlags.put("show_country_choice", true);   
                            openCountryChoice(hadSetCountryCode);
                            startAuthorize = false;
                        } else {
                            GlobalVars.featureFlags.put("show_country_choice", false); 
                        }
                    }

                    if (startAuthorize) {
                        //初始化授权
                        InitController.init(context);
                    }
                    
                    // Measured from t0; for example, t0 = 1000 ms and a current time of 1250 ms
                    // logs duration 250, whichever branch ran.
                    long timeUse = System.currentTimeMillis() - t0;
                    Logs.a(TAG, "init_sdk", "rs=succ&duration=" + timeUse);

                }
            }  catch (Exception e) {
                // Clearing the flag makes PayCommander refuse payment after a failed init.
                GlobalVars.logEnabled = false;
                Logs.a(TAG, "init_sdk", "rs=fail&code=6011&msg="
                        +e.getMessage());
                // Reports the failure through the init listener registered above, with code 0 and
                // the exception message.
                UCCallbackListenersSets.callbackInitResult(0, e.getMessage());
            }
		} else {
			// A null params bundle is only logged; the listener is never called.
			Logs.e(TAG, "init paramter is null", 6012);
		}
	}



}
