/*
 * A started, unbound service with no work of its own; onDestroy records a normal stop through
 * ServiceHelper.
 */
package com.brivovia.payment.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务：在后台订单周期运行时保持进程；结束时标记服务已正常销毁。
 */
public class PayService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ServiceHelper.setServiceState(this, true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
