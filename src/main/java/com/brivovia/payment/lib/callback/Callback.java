/*
 * Varargs callback: the caller and the implementer must agree on argument order and types.
 */
package com.brivovia.payment.lib.callback;

/**
 * 通用回调：参数个数和类型由调用方约定。
 */
public interface Callback {
    void call(Object... args);
}
