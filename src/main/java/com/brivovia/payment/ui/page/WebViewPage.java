/*
 * Hosts a payment web page inside the SDK page framework. It loads the "pay_url" from the page
 * data into a BridgeWebView, or opens page 10008 when that URL is empty. Chrome and web-view
 * client callbacks drive the progress bar, the back button and a retry error overlay. Bridge
 * callbacks grow the view's height through the handler, exit the SDK, or mark the page as the
 * result page. The order (trade_id, order_time, ext_info) goes into ShareVars.pendingOrders when
 * the result callback fires, when the page is destroyed, or when the UPI activity returns, and the
 * observer is then asked to query it. onStart resets the per-visit flags and creates that
 * observer, so queries before onStart do nothing.
 */
package com.brivovia.payment.ui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.bridge.BridgeChromeClient;
import com.brivovia.payment.biz.bridge.BridgeWebView;
import com.brivovia.payment.biz.bridge.BridgeWebViewClient;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.order.query.OrderQueryObservable;
import com.brivovia.payment.biz.order.query.OrderQueryObserver;
import com.brivovia.payment.biz.order.query.PaymentWallOrderHandler;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.core.R;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.lib.plugin.PluginContextFacade;
import com.brivovia.payment.ui.BasePage;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewPage extends BasePage implements OrderQueryObservable {
    /**
     * Request code that onActivityResult matches to add the order once the external UPI app
     * returns.
     */
    public static final int REQ_CODE_UPI = 1001;
    private static final String TAG = "WebViewPage";
    protected BridgeWebView webView;
    protected WebViewClient webViewClient;
    RelativeLayout.LayoutParams containerParams;
    /**
     * Set after addOrderToStore succeeds; the result callback and onDestroy check it, and onStart
     * clears it.
     */
    private boolean haveAddTradeId = false;
    private String url;
    /**
     * Set by the result callback; back and close then call exitSDK(false) instead of navigating
     * back or calling exitSDK(true).
     */
    private boolean isSuccessPage = false;
    /**
     * Pending delayed hide of the error overlay, kept so showErrorView can cancel it.
     */
    private Runnable mToggleErrorViewRunnable;
    private View errorView;
    private ProgressBar mProgressBar;
    /**
     * Created in onStart; needQuery does nothing while this is null.
     */
    private OrderQueryObserver mObserver;
    /**
     * True when the result callback's first argument is "01" in any letter case; onStart clears
     * it.
     */
    private boolean payFail;

    /**
     * This page id is also passed as the origin when the page falls through to page 10008.
     */
    public WebViewPage() {
        BASE_TAG = TAG;
        pageId = 10009;
    }

    @Override
    protected void setTitleText(TextView titleBarTxt) {
        // Uses "pay_title" from the page data, otherwise an empty title.
        if (getData().containsKey("pay_title")) {
            titleBarTxt.setText(getData().getString("pay_title"));
        } else {
            titleBarTxt.setText("");
        }
    }

    @Override
    protected View initLayout(final Context context) {
        // The cast fails when the context is not an Activity; the exception is printed and layout
        // building continues.
        try {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so the match-parent layout params are set by hand on the next
        // lines.
        final ViewGroup pageRoot = (ViewGroup) PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.page_webview, null, false);
        pageRoot.setLayoutParams(rootParams);
        createUI(pageRoot, context);
        return pageRoot;
    }

    private void createUI(final ViewGroup rootView, final Context context) {
        final WebChromeClient wcc = new BridgeChromeClient(context) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress below 100 shows and updates the bar, and 100 hides it.
                if (newProgress < 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };

        webViewClient = new BridgeWebViewClient(context) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Posted so the parent scroll view resets to the top after the new content is
                    // laid out; any failure is only printed.
                    getParentScrollView().post(new Runnable() {

                        @Override
                        public void run() {
                            getParentScrollView().scrollTo(0, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The back button is shown only when the web view has history to go back to.
                setBackVisible(webView.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error shows the overlay; only the retry button's delayed hide clears
                // it.
                showErrorView();
            }

        };
        final Bundle data = getData();
        url = data.getString("pay_url");
        webView = new BridgeWebView(context, wcc, webViewClient);
        containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 draws the web view beneath the layout's other children, so the error overlay and
        // progress bar stay on top.
        rootView.addView(webView, 0, containerParams);
        webView.setResize(new ABSCallBack() {
            @Override
            public void call(Object... p) {
                // Content height is scaled to pixels, e.g. 800 × 1.5 = 1200, and only a height
                // taller than the current one is sent on.
                int height = (int) (webView.getContentHeight() * webView
                        .getScale());
                if (height != 0) {
                    RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) webView
                            .getLayoutParams();
                    if (height > laParams.height) {
                        // The height travels as msg.what, and the handler checks it again against
                        // the params current at that time.
                        handler.sendEmptyMessage(height);
                    }
                }
            }
        });
        webView.setExitCallBack(new ABSCallBack() {
            @Override
            public void call(Object... p) {
                Logs.trace("WebViewPage:exitSDK");
                exitSDK(false);
            }
        });
        webView.setRecallCP(new ABSCallBack() {
            @Override
            public void call(Object... p) {
                //参数为01 则为失败
                if (p.length > 0) {
                    // String.valueOf lets any argument type be compared with "01".
                    if ("01".equalsIgnoreCase(String.valueOf(p[0]))) {
                        payFail = true;
                    }
                }

                isSuccessPage = true;
                // UPI orders are skipped here; onActivityResult adds them instead.
                if (!haveAddTradeId && !CommonPayPage.getSelectedType().getName().equals(PaymentType.UPI.getName())) {
                    addOrderToStore();
                }
            }
        });
        webView.setScroll(new ABSCallBack() {

            @Override
            public void call(Object... p) {
                try {
                    getParentScrollView().post(new Runnable() {

                        @Override
                        public void run() {
                            getParentScrollView().scrollTo(0, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs before loadUrl so the bridge callbacks set above are in place for the first page.
        webView.setup();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // A missing or empty URL hands the same data on to page 10008.
            startPage(10008, data, pageId);
        }
        errorView = rootView.findViewById(R.id.ll_error);
        final Button btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
        btnRetry.setText(LocaleStrings.get("refresh"));
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
                // If the reload fails within 100 ms, showErrorView cancels this pending hide, so
                // the overlay stays visible.
                hideErrorViewDelay(100);
            }
        });
        final TextView tvErrorTips = (TextView) rootView.findViewById(R.id.tv_error_tips);
        tvErrorTips.setText(LocaleStrings.get("NETWORK_ERROR"));

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initData(Context context) {

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int height = msg.what;
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) webView
                    .getLayoutParams();
            if (height > laParams.height) {
                laParams.height = height;
                webView.setLayoutParams(laParams);
                LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams) getParentContainer()
                        .getLayoutParams();
                containerParam.height = msg.what;
                getParentContainer().setLayoutParams(containerParam);
            }
        }
    };

    /**
     * A positive delay schedules a call of this method with 0. Zero or negative hides at once, and
     * INVISIBLE keeps the overlay's space in the layout.
     */
    private void hideErrorViewDelay(long delay) {
        if (delay > 0) {
            mToggleErrorViewRunnable = new Runnable() {

                @Override
                public void run() {
                    hideErrorViewDelay(0);
                    mToggleErrorViewRunnable = null;
                }
            };
            errorView.postDelayed(mToggleErrorViewRunnable, delay);
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing also drops any pending delayed hide, so a hide queued by an earlier retry cannot
     * cover a new error.
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        if (mToggleErrorViewRunnable != null) {
            errorView.removeCallbacks(mToggleErrorViewRunnable);
            mToggleErrorViewRunnable = null;
        }
    }

    @Override
    public void onConfigurationChanged(Context context) {
        // Unlike the handler, this sets the current content height directly, so it can also shrink
        // the view.
        containerParams
                .height = (int) (webView.getContentHeight() * webView.getScale());
        webView.setLayoutParams(containerParams);
        Logs.trace("WebViewPage:onConfigurationChanged");
    }

    /**
     * 对页面返回监听
     */
    @Override
    public boolean onBackPressed() {
        // On the result page, back always exits with false. Otherwise it walks back through web
        // history and exits with true only when none is left.
        if (isSuccessPage) {
            exitSDK(false);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exitSDK(true);
            }
        }
        Logs.trace("WebViewPage:onBackPressed");
        return true;
    }

    /**
     * X按钮点击事件
     */
    @Override
    public boolean onCloseBtnClick() {
        // The close button skips web history; the flag passed to exitSDK depends only on whether
        // the result page was reached.
        if (isSuccessPage) {
            // 如果是成功页面 则直接退出sdk
            exitSDK(false);
        } else {
            exitSDK(true);
        }

        Logs.trace("WebViewPage:onCloseBtnClick");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start resets the flags, saves the order history off the main thread and creates a
        // fresh observer.
        isSuccessPage = false;
        haveAddTradeId = false;

        updateOrderHistory();

        payFail = false;

        mObserver = new PaymentWallOrderHandler();
    }

    @Override
    public void onDestroy() {

        // Adds the order once more before teardown if neither the result callback nor an earlier
        // call did it, UPI excepted, while getData is still available.
        if (!haveAddTradeId && !CommonPayPage.getSelectedType().getName().equals(PaymentType.UPI.getName())) {
            addOrderToStore();
        }

        webViewClient = null;
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Builds a map from trade_id to an order object marked isQuery false and appends it to the
     * shared pending list. It then marks the order as added and asks the observer to query. Any
     * exception is printed and leaves the flag unset.
     */
    private void addOrderToStore() {
        try {
            HashMap<String, JSONObject> value = new HashMap<>();
            final JSONObject obj = new JSONObject();
            obj.put("isQuery", false);
            obj.put("orderId", getData().getString("trade_id"));
            obj.put("order_time", getData().getString("order_time"));
            obj.put("ext_info", getData().getString("ext_info"));
            value.put(getData().getString("trade_id"), obj);
            Logs.w(TAG, "tradeId:" + getData().getString("trade_id")
                    + " had add to store");
            ShareVars.pendingOrders.add(value);
            haveAddTradeId = true;
            needQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * synchronized only covers scheduling; the save itself runs later on a TaskExecutor thread and
     * reads the page data there.
     */
    private synchronized void updateOrderHistory() {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    OrderStore.saveOrder(baseContext, getData().getString(
                            "trade_id"), getData().getString(
                            "order_time"), getData().getString(
                            "ext_info"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registration is a no-op; the only observer is the one onStart creates.
     */
    @Override
    public void RegisterSubObserver(OrderQueryObserver observer) {
    }

    @Override
    public void RemoveSubObserver(OrderQueryObserver observer) {

    }

    @Override
    public void needQuery() {
        // Before onStart, or with no observer, the query request is silently dropped.
        if (null != mObserver) {
            mObserver.queryPendingOrders();
            DebugLog.log(TAG, "needQuery", "needQuery");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(TAG, "onActivityResult", "requestCode=" + requestCode);
        // UPI支付返回结果
        if (requestCode == REQ_CODE_UPI) {
            addOrderToStore();
        }
    }
}
