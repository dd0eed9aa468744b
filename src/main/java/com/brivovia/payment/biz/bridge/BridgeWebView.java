/*
 * WebView for the pay page whose script calls four methods on a bridge object registered as
 * PayBridge. Each call is posted to the view's thread and runs the ABSCallBack set for it;
 * recallCP also passes the page's status string. Callers set the callbacks and call setup before
 * loading a URL, because the clients passed to the constructor are attached only in setup.
 */
package com.brivovia.payment.biz.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;

/**
 * 支付网页的WebView. 网页脚本通过 window.PayBridge 调用:
 * resize() 内容高度变化, exit() 离开SDK, recallCP(status) 支付结束("00"成功/"01"失败), scroll() 回到顶部.
 * 回调都在UI线程执行.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    public static final String BRIDGE_NAME = "PayBridge";

    private final WebChromeClient chromeClient;
    private final WebViewClient webViewClient;
    private ABSCallBack resizeCallBack;
    private ABSCallBack exitCallBack;
    /**
     * Any callback may stay unset; a script call for it is then dropped.
     */
    private ABSCallBack recallCPCallBack;
    private ABSCallBack scrollCallBack;

    public BridgeWebView(Context context, WebChromeClient chromeClient, WebViewClient webViewClient) {
        super(context);
        this.chromeClient = chromeClient;
        this.webViewClient = webViewClient;
    }

    public void setResize(ABSCallBack callBack) {
        resizeCallBack = callBack;
    }

    public void setExitCallBack(ABSCallBack callBack) {
        exitCallBack = callBack;
    }

    public void setRecallCP(ABSCallBack callBack) {
        recallCPCallBack = callBack;
    }

    public void setScroll(ABSCallBack callBack) {
        scrollCallBack = callBack;
    }

    /**
     * 设置客户端与脚本接口, 在 loadUrl 之前调用
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        // Only the @JavascriptInterface methods of Bridge can be reached from script.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Script calls arrive on a WebView background thread, so post moves each callback onto the
     * view's thread; a null callback returns before anything is posted.
     */
    private void runOnUi(final ABSCallBack callBack, final Object... args) {
        if (callBack == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // args is the varargs array: empty for resize, exit and scroll, and the single
                // status string for recallCP.
                callBack.call(args);
            }
        });
    }

    /**
     * 脚本可见的方法
     */
    public class Bridge {
        @JavascriptInterface
        public void resize() {
            runOnUi(resizeCallBack);
        }

        @JavascriptInterface
        public void exit() {
            Logs.d(TAG, "js exit");
            runOnUi(exitCallBack);
        }

        @JavascriptInterface
        public void recallCP(String status) {
            Logs.d(TAG, "js recallCP " + status);
            // The status is logged and then passed as the callback's only argument.
            runOnUi(recallCPCallBack, status);
        }

        @JavascriptInterface
        public void scroll() {
            runOnUi(scrollCallBack);
        }
    }
}
