/*
 * Handles the Pay command. call refuses it while GlobalVars.logEnabled is false, sending error
 * 4095 and returning status -1. Otherwise it sets RuntimeFlags.payInProgress and runs startPay;
 * any other command returns null. startPay validates params, registers the pay listener, and
 * checks that the stored auth response lists pay methods and that Google billing is ready when it
 * is needed. It then records prd_id and debug_mode and hands the pay-dialog intent to the core
 * callback listener. startPay returns null on every path.
 */
package com.brivovia.payment.commands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.common.settings.runtime.RuntimeFlags;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.ui.page.PaymentFailDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *Description 支付命令
 *
 */
public class PayCommander implements ICall{

    private static final String TAG = "PayCommander";
	@Override
	public Bundle call(Commands apiName, Bundle params,
	        Activity activity, SDKCallbackListener listener) {
		Bundle result = new Bundle();
		if (!GlobalVars.logEnabled) {
 		    Log.w("pay", "尚未初始化，不能调用支付功能");
			// The listener may be null on this path, so it is checked first.
			if(listener != null)
			   listener.onErrorResponse(new SDKError("Has not been initialized", 
			           4095));
			// status -1 is set only on this uninitialized path.
			result.putInt("status", -1);
		} else {
			switch (apiName) {
			case Pay:
				// Nothing in this class clears the flag, even when startPay fails.
				RuntimeFlags.payInProgress = true;
				// startPay always returns null, so a Pay call always returns null as well.
				result = startPay(activity, params, listener);
				break;
           default:
               result = null;
               break;
			}
		}
		return result;
	}


	 /**
     * 打开dialog框，显示支付界面。
     * @param params  传递的参数。
     */
    public static void enterSdkPayDialog(Bundle params) {
        // The extras are the caller's bundle itself, so "from" and "activity_work_type" are written
        // into it. The intent goes to the core callback listener with code 0.
        Intent loadingIntent = new Intent();
        params.putString("from", "core");
        params.putInt("activity_work_type", 1);
        // params must be non-null, which startPay ensures through validateParams before calling
        // this.
        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                 Intent.FLAG_ACTIVITY_SINGLE_TOP);
        loadingIntent.putExtra("data", params);
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable("intent", loadingIntent);
        CoreDispatcher.getInstance().getCallbackListener()
                .callback(0, resultBundle);
    }
    /**
     * 
     * @param activity  上下文
     * @param params    参数包
     */
    private Bundle startPay(Activity activity, Bundle params,
            SDKCallbackListener listener) {
        Logs.a(TAG, "start_pay", "rs=start");
        long startTime = System.currentTimeMillis();
        //1.保证传入的参数不为空
        SDKError sdkError = validateParams(params);
        // Only a null bundle counts as invalid; the listener gets error 4103 and nothing else
        // runs.
        if(sdkError!=null){
            listener.onErrorResponse(sdkError);
            Logs.a(TAG, "start_pay", "rs=fail&msg="+sdkError.getMessage());
        }else{
            //注册监听器
            UCCallbackListenersSets.setPayListener(listener);
            
            //如果渠道商无任何可用支付方式，应该不让用户进入支付流程
                try {
                    // A null or empty method list shows the unavailable dialog, sends error 4104
                    // and returns. Any exception thrown during this check is printed, and the flow
                    // goes on to the Google check.
                    if (ShareVars.authResponse.getRsp_data()
                            .getSortedPayMethods() == null || ShareVars.authResponse.getRsp_data()
                                    .getSortedPayMethods().length == 0) {//说明无任何可用支付方式
                        String channelId = "payCommander";
                        WindowManager windowManager = (WindowManager) activity
                                .getSystemService(Context.WINDOW_SERVICE);
                        // The dialog is sized from the width of the default display.
                        PaymentFailDialog.getInstance().showPaymentUnAvailableDialog(
                                activity, channelId,
                                windowManager.getDefaultDisplay()
                                        .getWidth(), false);
                        sdkError = new SDKError("Pay Unsuccess， No available pay type!", 
                                4104);
                        listener.onErrorResponse(sdkError);
                        Logs.a(TAG, "start_pay", "rs=fail&msg=pt_unavailable");
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            
            //检查Google支付是否可用
            if(
                    (GlobalVars.publishPlatform.equals(GlobalVars.publishChannel)||
                            PaymentType.GOOGLEWALLET.toString().equals(
                                    ShareVars.authResponse.getRsp_data().getSortedPayMethods()[0]))
                       &&(!GoogleBillingManager.INSTANCE.isReady())){
                // Reached when billing is not ready and either the publish platform equals the
                // publish channel or the first sorted method equals PaymentType.GOOGLEWALLET's
                // string. The listener gets 4104 and no dialog is entered.
                String channelId = "payCommander";
                WindowManager windowManager = (WindowManager) activity
                        .getSystemService(Context.WINDOW_SERVICE);
                PaymentFailDialog.getInstance().showGoogleUnavailableDialog(
                        activity, channelId,
                        windowManager.getDefaultDisplay()
                                .getWidth(), false);
                sdkError = new SDKError("Pay Unsuccess， Sorry,your phone doesn't support Google Payment", 
                        4104);
                listener.onErrorResponse(sdkError);
                DebugLog.report("googlePay", "startPayInAppBilling", "启动google服务失败， 设备不支持");
                Logs.a(TAG, "start_pay", "rs=fail&msg=no_support_gp");
            }else{
                //取prd_id
                GlobalVars.appName = getJsonValue("prd_id",
                        params.getString("pay_info"));
                // Overwritten only when the key is present; otherwise the earlier debugMode value
                // stays.
                if(params.containsKey("debug_mode")){
                    GlobalVars.debugMode = params.getBoolean("debug_mode");
                }
                //动态加载支付框
                
                GlobalVars.featureFlags.put("show_product_list", false);
                // This call also writes "from" and "activity_work_type" into the caller's params.
                enterSdkPayDialog(params);
                
                long timeUse = System.currentTimeMillis() - startTime;
                Logs.a(TAG, "start_pay", "rs=succ&duration=" + timeUse);
            }
        }
        return null;
    }
    
    /**
     * Returns null when the params are usable.
     */
    private SDKError validateParams(Bundle params){
        SDKError error = null;
        if(params == null){
            error = new SDKError("params is null", 4103);
        }
        return error;
    }
    
    /**
     * Example: key "prd_id" with {"prd_id":"p1"} gives "p1". A missing key or a null json (read as
     * "{}") gives "", and malformed JSON is caught and gives null.
     */
    private String getJsonValue(String key, String json){
        String value = null;
        try {
            JSONObject valueObj = new JSONObject(json == null ? "{}" : json);
            value = valueObj.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
