/*
 * Pairs a billing response code with readable text; only code 0 counts as success.
 */
package com.brivovia.payment.lib.google.util;

/**
 * 表示IAB操作的结果。结果代码为0表示成功，其他值表示错误。
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the code's description. Otherwise the description
        // is appended, so "Timeout" becomes "Timeout (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(this.response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * 结果代码
     */
    public int getResponse() {
        return response;
    }

    /**
     * 可读取信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        return response == 0;
    }

    /**
     * 是否失败
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
