/*
 * Keeps the SDK's process-wide state in public static fields that any class can read or write:
 * device details, app and user identity, session values and counters. initialize is the entry
 * point. It first captures the context and device info, then copies settings out of the caller's
 * Bundle, then resets the result code and retry count. The mutable fields are plain statics with
 * no locking, and only the app-id list is guarded. A later initialize therefore overwrites each
 * field an earlier one set.
 */
package com.brivovia.common.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.brivovia.sdk.core.common.util.AppInfoUtils;
import com.brivovia.sdk.core.common.util.ChannelUtils;
import com.brivovia.sdk.core.common.util.ImeiUtils;
import com.brivovia.sdk.core.common.util.OsUtils;
import com.brivovia.sdk.core.common.util.UtdidUtils;
import com.brivovia.payment.sdk.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * SDK根据外部传递配置的对内的状态，用于记录与外部交互的状态 - 公共区域
 *
 */
public class SdkState {



    public static final String PAYMENT_PACKAGE = "com.brivovia.payment";

    public static final int FLAG_OFF = 0; /*开-关标志*/
    public static final int FLAG_ON = 1;

    public static final String PAY_TYPE_JY = "JY";
    public static final String PAY_TYPE_AP = "AP";


    public static final int MODE_DEFAULT = 0;       //-- 当前SDK执行模式 - 默认模式
    public static final int MODE_ALTERNATE = 1; //-- 当前SDK执行模式 - 备用模式

    public static final boolean DEBUG_FLAG = false;

    public static String SDK_VERSION = "2.2.0";
    

    public static String appKey = "";

    public static String channelExt = "";

    public static String bizExt = "";

    public static String sourceTag = "";
    /**
     * SDK 业务类型
     */
    public static String bizId = PAY_TYPE_JY;

    public static boolean debugMode = false;
    
    public static String platform = "Android";
    // 设备唯一标识（GlobalVars.initUtdid 写入）
    public static String uniqueId;
    public static String channelId = "";
    
    public static String appPackageName="";
    public static String appId="";
    
    // 读取deviceId保存起来
    public static String deviceId;
    // 读取imei 
    public static String imei;
    //设置 android设备的uuid
    public static String deviceUuid;
    //设置 软件版本号：
    public static String appVersionCode;
    public static Context appContext = null;
    
    public static String apiLevel;
    public static String deviceModel;
    public static String packageVersion;
    public static String userAgent;
    public static String sessionId;
    public static String osVersion;
    public static String screenSize;
    
    public static String utdid;
    
    public static String gameId = "";
    
    /**
     * 用户id
     */
    public static String userId = "";
    public static String userToken = "";

    
    public static String sessionToken="";
    
    public static int resultCode = 0;
    
    public static int retryCount = 0;
    
    public static String countryName = "";

    
    /**
     * appContext is assigned before the lookups because each helper is passed appContext; apiLevel
     * is kept as decimal text, for example 21 becomes "21".
     */
    private static void initDeviceInfo(Context context){
    	appContext = context;
        deviceId = ImeiUtils.getDeviceId(appContext);
        imei = ChannelUtils.getImei(appContext);
        deviceUuid = UtdidUtils.getUuid(appContext);
        appVersionCode = AppInfoUtils.getAppVersion(appContext);
        apiLevel = Integer.toString(OsUtils.getApiLevel(appContext));
    }
    
    /**
     * Every app id passed to initialize, in first-seen order and without repeats; initialize also
     * locks the list itself, so its contains-then-add check acts as one step.
     */
    private static List<String> pendingAppIds = Collections.synchronizedList(new LinkedList<String>());
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static SDKError initialize(Context context, Bundle bundle) {
    	// Device info must come first: appPackageName below is read from appContext, which
    	// initDeviceInfo sets.
    	initDeviceInfo(context);
    	
    	debugMode = bundle.getBoolean("debug_mode", false);
    	//记录appid，不重复添加
		synchronized (pendingAppIds) {
	    	appId = bundle.getString("app_id");
	    	// A missing app_id yields null, and null is also recorded once, since a LinkedList
	    	// accepts null in both contains and add.
	    	if(!pendingAppIds.contains(appId)){
	    		pendingAppIds.add(appId);
	    	}
		}
    	
    	// Missing bundle keys set these fields to null, replacing the declared defaults such as
    	// the empty string and PAY_TYPE_JY.
    	userId = bundle.getString(DefaultConfig.USER_ID_KEY);
    	bizId = bundle.getString("biz_id");
    	channelId = bundle.getString("channel_id");

    	utdid=bundle.getString("utdid");
    	
    	// resultCode and retryCount go back to zero on every call, so a repeated initialize starts
    	// counting again from zero.
    	resultCode = 0;
    	
    	appPackageName = appContext.getPackageName();
    	
    	retryCount = 0;
    	
        // No path here builds an SDKError, so the result is null on every call.
        return null;
    }
	
	
}
