/*
 * Handles one command with its arguments, Activity and callback, and returns a result Bundle.
 */
package com.brivovia.payment.face;

import android.app.Activity;
import android.os.Bundle;

import com.brivovia.payment.sdk.SDKCallbackListener;

/**
 * 一个命令的实现; CoreDispatcher 通过无参构造函数创建
 */
public interface ICall {
    Bundle call(Commands apiName, Bundle args, Activity activity, SDKCallbackListener callback);
}
