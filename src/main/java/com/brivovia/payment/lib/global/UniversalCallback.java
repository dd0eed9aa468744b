/*
 * Callback with an int status and a typed result.
 */
package com.brivovia.payment.lib.global;

/**
 * 带状态码的回调
 */
public interface UniversalCallback<T> {
    void callback(int status, T data);
}
