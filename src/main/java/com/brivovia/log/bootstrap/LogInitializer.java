/*
 * Sets up logging for the process from a launching Intent. It hooks main-thread message dispatch,
 * installs the crash handler and runs the shared SDK initializer. It then copies user and app
 * fields from the Intent into SdkState and points DebugLog at the "logs" directory. Every step
 * uses the application context.
 */
package com.brivovia.log.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.common.settings.SdkState;
import com.brivovia.common.util.SdkInitializer;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.crash.CrashHandler;
import com.brivovia.log.monitor.MessageLogger;

public class LogInitializer {

	private static MessageLogger messageLogger;
	private final static String logDirName = "logs";
	
	public static void init(Context context, Intent intent) {		
		// 主线程消息分发日志
		messageLogger = new MessageLogger(context.getApplicationContext());
		Looper.getMainLooper().setMessageLogging(messageLogger);
	
		CrashHandler.getInstance().init(context.getApplicationContext());

    	SdkInitializer.init(context.getApplicationContext());
    	
    	putUserInfo(context.getApplicationContext(), intent);
	}

	private static void putUserInfo(Context context, Intent intent) {
		Bundle data = new Bundle();
		data.putString("userid", intent.getStringExtra("userid"));
		// The Intent's game_id extra is stored under the app_id key.
		data.putString("app_id", intent.getStringExtra("game_id"));
		String channelId = intent.getStringExtra("channel_id");
		// A missing channel_id is stored as an empty string, while missing userid or game_id
		// extras are passed on as null.
		data.putString("channel_id", channelId == null ? "" : channelId);
		data.putBoolean("debug_mode", intent.getBooleanExtra("debug_mode", false));
    	SdkState.initialize(context, data);
		
    	DebugLog.init(logDirName);
	}
}
