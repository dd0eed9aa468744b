/*
 * Routes module commands. invoke handles ActivityCallback itself by showing either a fragment UI
 * or the web view controller on the given activity. For every other command it looks up a handler
 * class in a static table, creates a fresh instance reflectively and returns that handler's
 * Bundle. Failures come back as Bundles with "status" 0. register adds the shell version and the
 * application context to global state on top of the base registration, and ApiCheckController
 * later reads that context from GlobalVars.
 */
package com.brivovia.payment.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brivovia.payment.commands.CommonCommander;
import com.brivovia.payment.commands.InitCommander;
import com.brivovia.payment.commands.PayCommander;
import com.brivovia.payment.commands.SetInfoCommander;
import com.brivovia.payment.core.control.SdkWebViewController;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.Dispatcher;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.face.IDispatcher;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.info.SdkInfo;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.ui.fragment.MainFragment;
import com.brivovia.payment.ui.fragment.base.FragmentHelper;
import com.brivovia.upgrade.check.CheckAndDownloadCall;

import java.util.HashMap;

/**
 * 模块调用分发类
 */
public class CoreDispatcher extends Dispatcher {

    public static final String LOG_TAG = "Core::Dispatcher";
    public static final String MODULE_NAME = "core";
    public static final String VERSION = "3.0.0";// module version

    private static CoreDispatcher instance = null;

    /**
     * Each handler class must implement ICall and have an accessible no-argument constructor,
     * because invoke creates it with newInstance and casts it. Several commands share
     * CommonCommander, which tells them apart by the apiName passed to call.
     */
    private static HashMap<Commands, Class> commandMap = new HashMap<Commands, Class>();// 分发定义表

    static {
        commandMap.put(Commands.InitSdk, InitCommander.class);
        commandMap.put(Commands.Pay, PayCommander.class);
        commandMap.put(Commands.ExitSdk, CommonCommander.class);
        commandMap.put(Commands.GetProductList, CommonCommander.class);
        commandMap.put(Commands.StartService, CommonCommander.class);
        commandMap.put(Commands.StopService, CommonCommander.class);
        commandMap.put(Commands.CheckAndDownload, CheckAndDownloadCall.class);
        commandMap.put(Commands.SetInfo, SetInfoCommander.class);
    }

    /**
     * Lazy singleton. Because the public constructor also assigns instance, a dispatcher built
     * directly becomes the one getInstance returns, and the most recently constructed one wins.
     */
    public static synchronized CoreDispatcher getInstance() {
        if (instance == null) {
            instance = new CoreDispatcher();
        }
        return instance;
    }

    public CoreDispatcher() {
        instance = this;
    }

    public Bundle invoke(final Commands apiName, final Bundle args, Activity activity,
                         final SDKCallbackListener callback) {
        Bundle ret;
        switch (apiName) {
            case ActivityCallback:
                Logs.d(LOG_TAG, "== activity callback ==");

                // Fragment UI
                boolean fragmentUi = args.getBoolean("fragment_ui");
                // When "fragment_ui" is true, the web view path is skipped even if the activity is
                // not a FragmentActivity, in which case nothing is shown. A missing key reads as
                // false.
                if (fragmentUi) {
                    if (activity instanceof FragmentActivity) {
                        FragmentHelper.getInstance().setHostActivity((FragmentActivity) activity);
                        FragmentHelper.getInstance().startFragment(MainFragment.class, null);
                    }
                    break;
                }

                // The instanceof test alone already rejects null; only activities implementing
                // IActivityControl get the web view.
                if (activity != null && activity instanceof IActivityControl) {
                    SdkWebViewController.getInstance().bindActivity(activity).show(args);
                }

                break;
            default:
                // A command with no table entry falls through to the "not define" error Bundle
                // below. An instantiation failure breaks out of the switch instead and gets the
                // plain status-0 Bundle at the end, with no "msg".
                Class<?> clazz = commandMap.get(apiName);
                if (clazz != null) {
                    try {
                        // A new handler is created on every call, so handlers keep no instance
                        // state between invocations.
                        ICall api = (ICall) clazz.newInstance();
                        return api.call(apiName, args, activity, callback);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        break;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                Logs.e(
                        "invoke",
                        String.format("%s not define %s function/interface.",
                                MODULE_NAME, apiName.toString()),
                        0);
                ret = new Bundle();
                ret.putInt("status", 0);
                ret.putString(
                        "msg",
                        String.format("%s not define %s function/interface.",
                                MODULE_NAME, apiName.toString()));
                return ret;
        }
        // Reached after ActivityCallback and after reflective instantiation failures; only
        // "status" 0 is set.
        ret = new Bundle();
        ret.putInt("status", 0);
        return ret;
    }

    @Override
    public void register(Context context, String shellVersion,
                         CallbackListener<Bundle, Bundle> sdkCallbackListener,
                         HashMap<Commands, IDispatcher> iDispatchers) {
        Logs.d(LOG_TAG, "==Core Dispatcher register==");
        // The base registration runs first. The application context is stored rather than the
        // given one, so the global reference is not tied to any activity passed in.
        super.register(context, shellVersion, sdkCallbackListener, iDispatchers);
        SdkInfo.version = shellVersion;
        GlobalVars.context = context.getApplicationContext();
    }

}
