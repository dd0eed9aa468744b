/*
 * Runs the CheckAndDownload command at most once per process. The first call with a non-null
 * activity sets up SDK state, global variables and debug logging, then starts
 * UpgradeController.checkUpdate on a new thread. Any later call, or a call with a null activity,
 * reports an SDKError to the listener. Every call returns null.
 */
package com.brivovia.upgrade.check;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.upgrade.control.UpgradeController;

import java.util.concurrent.atomic.AtomicInteger;

public class CheckAndDownloadCall implements ICall {

    //启动状态
    private static final AtomicInteger runCount = new AtomicInteger(0);

    @Override
    public Bundle call(Commands apiName, Bundle data, Activity activity,
                       SDKCallbackListener listener) {
        switch (apiName) {
            case CheckAndDownload:
                // The null check runs first, so a call with a null activity does not use up the
                // single run.
                if (activity != null && runCount.compareAndSet(0, 1)) {
                    // appKey is set from the shell version before initialize reads the activity
                    // and data.
                    SdkState.appKey = CoreDispatcher.getInstance().getShellVersion();
                    SdkState.initialize(activity, data);
                    GlobalVars.initUtdid(activity, SdkState.utdid);
                    GlobalVars.init(activity, data);
                    DebugLog.init("logs");
                    // 检查是否需要升级
                    final UpgradeController
                            controller = new UpgradeController(activity, listener);
                    // 检查和强制下载都是网络操作, 不能在UI线程执行
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controller.checkUpdate();
                        }
                    }).start();
                } else {
                    // The listener must be non-null here, because it is called directly.
                    SDKError error = new SDKError("已经运行过检查升级流程!");
                    listener.onErrorResponse(error);
                }
                break;

            default:
                break;
        }
        return null;
    }

}
