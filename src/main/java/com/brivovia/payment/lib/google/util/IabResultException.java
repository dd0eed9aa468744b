/*
 * Wraps an IabResult in a checked exception; every constructor routes through the (IabResult,
 * Exception) one.
 */
package com.brivovia.payment.lib.google.util;

/**
 * 表示与IAB操作相关的错误，携带对应的IabResult。
 */
public class IabResultException extends Exception {
    IabResult result;

    public IabResultException(IabResult r) {
        this(r, null);
    }

    public IabResultException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResultException(IabResult r, Exception cause) {
        // The result's formatted message becomes the exception message, so getMessage and
        // getResult().getMessage() return the same text.
        super(r.getMessage(), cause);
        result = r;
    }

    public IabResultException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * 返回表示该异常的IabResult
     */
    public IabResult getResult() {
        return result;
    }
}
