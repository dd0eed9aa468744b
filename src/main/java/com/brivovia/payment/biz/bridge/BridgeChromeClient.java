/*
 * Base WebChromeClient for the pay page; it only keeps the Context it was built with, for
 * subclasses to use.
 */
package com.brivovia.payment.biz.bridge;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * 支付网页的 WebChromeClient; 页面覆盖 onProgressChanged 显示进度
 */
public class BridgeChromeClient extends WebChromeClient {
    protected final Context context;

    public BridgeChromeClient(Context context) {
        this.context = context;
    }
}
