/*
 * Lets the core give the shell's Activity a listener that receives forwarded events as status
 * codes.
 */
package com.brivovia.payment.face;

import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;

/**
 * 壳的 Activity 实现此接口, 将生命周期、按键、结果与权限以状态码转发给核心
 */
public interface IActivityControl {
    void setListener(CallbackListener<Boolean, Bundle> listener);
}
