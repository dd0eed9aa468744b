/*
 * Keeps http and https links, and a null URL, inside the WebView by returning false. Every other
 * scheme goes to the system as an ACTION_VIEW intent started for a result with
 * WebViewPage.REQ_CODE_UPI. The context must be an Activity, because it is cast in order to start
 * the intent.
 */
package com.brivovia.payment.biz.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.ui.page.WebViewPage;

/**
 * 支付网页的 WebViewClient: http(s) 在WebView中打开, 其它协议(如 upi://)交给手机上的应用,
 * 结果以请求码 1001 回到页面
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String TAG = "BridgeWebViewClient";
    protected final Context context;

    public BridgeWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // A failed cast or a missing handler app is caught and logged; true is still returned, so
        // the WebView never tries to load that link itself.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ((Activity) context).startActivityForResult(intent, WebViewPage.REQ_CODE_UPI);
        } catch (Exception e) {
            Logs.w(TAG, "no app for " + url);
        }
        return true;
    }
}
