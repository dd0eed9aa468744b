/*
 * Tracks run count and install age per SDK version in the gp_rules SharedPreferences and checks
 * them against limits for the GP_1 channel. setRules stores the limits in static fields and
 * records one run, resetting install time and run count when the stored SDK version differs;
 * shouldShowGp compares the stored counters with those limits. The limits live only in memory, so
 * shouldShowGp depends on setRules having run in this process, and until then both limits are 0.
 */
package com.brivovia.payment.biz.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ChannelResolver;

public class GpRulesController {

	private static final String TAG = "GPRulesCtrl";
	private static final String PREFS_NAME = "gp_rules";
	private static final String KEY_INSTALL_TIME = "install_time";
	private static final String KEY_RUN_COUNT = "run_count";
	private static final String KEY_SDK_VERSION = "sdk_version";
	private static final long ONE_DAY_MILLIS = 86400000;

	private static int runCountLimit;
	private static int installDaysLimit;

	// GP渠道id
	private static final String GP_RULE_ID = "GP_1";

	public static void setRules(int runTime, int runDays) {
		runCountLimit = runTime;
		installDaysLimit = runDays;

		Context context = GlobalVars.context;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String version = sp.getString(KEY_SDK_VERSION, "");
		SharedPreferences.Editor edit = sp.edit();
		if (!TextUtils.equals(GlobalVars.sdkVersion, version)) {
			// 重置
			edit.putLong(KEY_INSTALL_TIME, System.currentTimeMillis());
			// A reset counts the current run as the first, so run_count starts at 1, not 0.
			edit.putLong(KEY_RUN_COUNT, 1);
			Logs.d(TAG, "SDK version changed. [" + (version == null ? "null" : version) + "-->" + GlobalVars.sdkVersion + "] reset install time and runCount!");
		} else {
			// 运行次数自增
			long preCount = sp.getLong(KEY_RUN_COUNT, 0);
			edit.putLong(KEY_RUN_COUNT, preCount + 1);
			Logs.d(TAG, "increaseRunCount[preCount:" + preCount + "]");
		}
		edit.putString(KEY_SDK_VERSION, GlobalVars.sdkVersion);
		edit.commit();
	}

	public static boolean shouldShowGp() {
		long currentTimeMillis = System.currentTimeMillis();
		SharedPreferences sp = GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long installTime = sp.getLong(KEY_INSTALL_TIME, 0);
		long runCount = sp.getLong(KEY_RUN_COUNT, 0);
		// Counts whole days by integer division, so 47 hours since install gives 1.
		long installDays = (currentTimeMillis - installTime) / ONE_DAY_MILLIS; // 24
																				// hours
		return isGpChannel() && (runCount < runCountLimit || installDays < installDaysLimit);
	}

	private static boolean isGpChannel() {
		return GP_RULE_ID.equals(ChannelResolver.getChannel(GlobalVars.context));
	}
}
