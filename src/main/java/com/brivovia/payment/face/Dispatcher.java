/*
 * Base for module dispatchers: register keeps the shell version and the callback for subclasses,
 * and each subclass implements invoke.
 */
package com.brivovia.payment.face;

import android.content.Context;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * 模块分发基类: 保存壳注册时传入的版本与回调
 */
public abstract class Dispatcher implements IDispatcher {

    private String shellVersion;
    private CallbackListener<Bundle, Bundle> callbackListener;

    /**
     * Only the version and the listener are stored. Both getters return null until register has
     * run.
     */
    public void register(Context context, String shellVersion,
                         CallbackListener<Bundle, Bundle> sdkCallbackListener,
                         HashMap<Commands, IDispatcher> iDispatchers) {
        this.shellVersion = shellVersion;
        this.callbackListener = sdkCallbackListener;
    }

    public CallbackListener<Bundle, Bundle> getCallbackListener() {
        return callbackListener;
    }

    public String getShellVersion() {
        return shellVersion;
    }
}
