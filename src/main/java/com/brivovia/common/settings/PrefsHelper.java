/*
 * Reads and writes string values in one private SharedPreferences file; both methods lock on the
 * class, so a save and a read never run at the same time, and the key constants name the entries
 * callers keep there.
 */
package com.brivovia.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsHelper {
	public static final String PREFS_NAME = "serviceMemory";
	public static final String KEY_FIRST_USED = "firstTimeUsed";
	public static final String KEY_FIRST_INSTALL_TIME = "firstInstallTime";
	//全局变量，用来标识service是否是被正常关闭
	public static final String KEY_SERVICE_DESTROY_NORMAL = "GlobalVars.isServiceDestroyNormal";
	//上一次读取升级数据的时间
	public static final String KEY_ONLINE_UPDATE_TIME = "onlineUpdateTime";
	
	/**
	 * Writes with commit, which blocks until the value is stored. Class-level synchronized, shared
	 * with getString.
	 */
	public synchronized static void saveString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public synchronized static String getString(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String defaultValue = "";
		String result  = preferences.getString(key,defaultValue);
		// A missing key and a stored empty string both come back as an empty string, so this
		// method never returns null.
		if(TextUtils.isEmpty(result))
			result = "";
		return result;
	}
}
