/*
 * What a module exposes: it handles one command with its Bundle arguments and returns a Bundle.
 */
package com.brivovia.payment.face;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * 模块分发接口, 由壳传入的其他模块实现
 */
public interface IDispatcher {
    Bundle invoke(Commands apiName, Bundle args, Activity activity, SDKCallbackListener callback);
}
