/*
 * A checked exception for a failed in-app billing step, carrying at most a message and no result
 * code.
 */
package com.brivovia.payment.lib.google.util;

/**
 * 在IAB相关未成功的情况下抛出此异常。
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    public IabException() {
    }

    public IabException(String detailMessage) {
        super(detailMessage);
    }
}
