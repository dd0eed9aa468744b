package com.brivovia.payment.lib.service;

import android.content.Context;
import android.content.Intent;

import com.brivovia.common.settings.PrefsHelper;
import com.brivovia.payment.lib.global.GlobalVars;

/**
 * 后台服务的启停与状态
 */
public class ServiceHelper {

    /**
     * destroyed true: the service has ended normally, and the background cycles stop at their
     * next run (they read it through IShareVarsOperater.isServiceDestroy).
     */
    public static void setServiceState(Context context, boolean destroyed) {
        GlobalVars.initialized = destroyed;
        PrefsHelper.saveString(context, PrefsHelper.KEY_SERVICE_DESTROY_NORMAL, String.valueOf(destroyed));
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, PayService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PayService.class));
    }
}
