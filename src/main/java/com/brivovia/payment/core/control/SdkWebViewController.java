/*
 * Hosts the SDK's payment screens inside an externally supplied Activity, as a process-wide
 * singleton. bindActivity registers controllerListener, so the Activity's lifecycle, key, result
 * and permission events arrive as numeric status codes that are routed to the PageController.
 * show() reads the request bundle and either opens the country page or goes through initSdk.
 * initSdk authorizes on a worker thread if needed, validates the requested product with
 * checkProduct and builds the title bar and scrolling content with buildLayout. Callers keep the
 * screen open with acquire/release, and when the count reaches zero finish() closes the Activity,
 * first giving a registered finish observer one chance to run.
 */
package com.brivovia.payment.core.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivovia.payment.biz.api.AuthRequest;
import com.brivovia.payment.biz.api.PriceListLoader;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.core.R;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.dialog.CustomScrollView;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.global.UniversalCallback;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.ColorPalette;
import com.brivovia.payment.lib.ui.style.DrawableFactory;
import com.brivovia.payment.lib.util.DimenUtils;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.lib.plugin.PluginContextFacade;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.ui.PageController;
import com.brivovia.payment.ui.page.ProductListPage;
import com.brivovia.payment.ui.page.ProgressUtil;

import java.util.List;

/**
 * 活动界面的内容构建器
 * 1、处理activity结果
 * 2、activity用于获取上下文
 * 3、完成当前页面所有面板处理以及切换
 * 4、holder for progress dialog
 *
 */
public class SdkWebViewController {

    private static final String TAG = "SdkWebViewCtrl";

    /**
     * Message codes the initSdk worker thread posts to initHandler: success goes on to product
     * checking and layout, and error is reported to the pay listener.
     */
    private static final int MSG_INIT_SUCCESS = 1;
    private static final int MSG_INIT_ERROR = 2;
    private static final int MSG_RESERVED = 3;

    /**
     * Created lazily by getInstance; bindActivity also returns it, so chained calls always act on
     * the singleton.
     */
    private static SdkWebViewController instance = null;

    /**
     * Set only by bindActivity and cleared by finish() once the Activity is actually finished;
     * most methods do nothing while it is null.
     */
    private Activity activity = null;
    private LinearLayout rootLayout;

    /**
     * Created anew by each non-restoring show(). closeClickListener calls it without a null check,
     * which holds because the title bar is only built by buildLayout, and that is only reached
     * after show has created the controller.
     */
    private PageController pageController = null;
    /**
     * 持有外部资源计数，用于保证页面关闭后管理器与SDK页面一同销毁
     */
    private Integer pageRefCount = 0;

    private RelativeLayout contentContainer;

    private LinearLayout pageLayout;

    /**
     * Both sides of the default display are read in show(), then screenWidth is clamped to the
     * shorter side so portrait and landscape give the same value; for example, a 1920x1080
     * landscape display leaves screenWidth at 1080.
     */
    private int screenWidth;
    private int screenHeight;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pageController.onCloseBtnClick();
        }
    };

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * singleton, so initSdk's worker thread hands its result back to that thread instead of
     * building views itself.
     */
    @SuppressLint("HandlerLeak")
    Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog from initSdk is dismissed for either outcome, before any other
            // handling.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (msg.what == MSG_INIT_SUCCESS) {
                Bundle data = msg.getData();
                // The bundle in the message is the one passed to initSdk; a rejected product
                // closes the Activity, because checkProduct has already reported the error to the
                // pay listener.
                if (checkProduct(data) != -1) {
                    buildLayout(data);
                } else {
                    activity.finish();
                }
            } else if (msg.what == MSG_INIT_ERROR) {
                // An authorization failure is reported through the pay listener with code 0.
                Logs.e(TAG, "Authorize occur error.", 0);
                UCCallbackListenersSets.getPayListener().onErrorResponse(new SDKError("Authorize proccess occur error.", 0));
            }
        }
    };

    private SdkWebViewController() {
    }

    /**
     * single instance
     */
    public static synchronized SdkWebViewController getInstance() {
        if (instance == null) {
            instance = new SdkWebViewController();
        }
        return instance;
    }

    private Bundle savedData = null;

    /**
     * 绑定Activity
     * 寄生到Activity中，运行在主线程，持有activity的引用运行
     *
     * @param hostActivity
     */
    public SdkWebViewController bindActivity(Activity hostActivity) {
        // Only an Activity implementing IActivityControl is accepted; null or any other Activity
        // leaves the previously bound Activity and listener in place.
        if (hostActivity != null && hostActivity instanceof IActivityControl) {
            ((IActivityControl) hostActivity).setListener(controllerListener);
            activity = hostActivity;
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /*
   reserved
    */
    private int reserved = 0;

    /*
    for holding dialog
     */
    private ProgressDialog progressDialog = null;

    /**
     * 将按键事件转交给已绑定的activity
     *
     * @param keyCode
     * @param event
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        Log.d("onKeyEvent", "==onKeyEvent==");
        // With no Activity bound the key is reported as unhandled.
        if (activity != null)
            return activity.onKeyDown(keyCode, event);
        else
            return false;
    }

    public boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 外部调用的退出主方法
     */
    public void finish() {
        Log.d("finish", "==finish==");
        // Clears the hold count so earlier acquire() calls no longer keep the screen open.
        pageRefCount = 0;
        if (activity != null) {
            // checkBeforeFinish returns false when a finish observer is set, so that call leaves
            // the Activity open and a later finish() closes it; the reference is dropped only once
            // finish() has actually been called on the Activity.
            if (checkBeforeFinish()) {
                activity.finish();
                activity = null;
            }
        }
    }

    public void onViewAttached(View parent) {
        if (activity != null && GlobalVars.debugMode) {
        }
    }

    /**
     * 当前页面占用+1
     */
    public void acquire() {
        // Locks the singleton, the same monitor as release and the synchronized runWithActivity,
        // so count updates never interleave.
        synchronized (this) {
            //排除第一次产生的负值
            if (pageRefCount < 0) {
                pageRefCount = 0;
            }
            pageRefCount++;
        }
    }

    /**
     * 执行方法，
     * 目的是为了安全的运行某些和Activity有关的方法，防止activity被清空指针空引用
     *
     * @param callback
     */
    public synchronized void runWithActivity(UniversalCallback<Activity> callback) {
        // Runs the callback synchronously under the singleton lock, with status -2 and the bound
        // Activity; with none bound the callback is never called.
        if (activity != null) {
            callback.callback(-2, activity);
        }
    }

    /**
     * 内部自动调用释放
     * 释放计数-1
     */
    public void release() {
        synchronized (this) {
            // Example: after two acquire() calls, the first release() leaves 1 and the screen
            // stays; the second reaches 0 and calls finish() while still holding this lock. A
            // release with no matching acquire also reaches 0 and finishes.
            pageRefCount--;
            if (pageRefCount <= 0) {
                pageRefCount = 0;
                finish();
            }
        }
    }

    /**
     * Receives every status code from controllerListener except the ones that return early: 11,
     * 13, and 14 while a PageController exists.
     */
    CallbackListener<Boolean, Bundle> actionListener;

    /**
     * 外部设置监听
     *
     * @param listener
     */
    public void setActionListener(CallbackListener<Boolean, Bundle> listener) {
        actionListener = listener;
    }


    LinearLayout.LayoutParams contentLayoutParams;
    private LinearLayout.LayoutParams pageLayoutParams;

    // height for title bar
    private int titleBarHeight;

    /**
     * Inflates from the plugin context, not the Activity, so the title bar layout is resolved
     * against that context; it is obtained when the singleton is constructed.
     */
    private LayoutInflater inflater = LayoutInflater.from(PluginContextFacade.INSTANCE.getPluginContext());

    private View createTitleBar() {
        // A fixed 48dp bar height converted to pixels for the bound Activity's density.
        titleBarHeight = DimenUtils.dip2px(activity, 48.0F);

        titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                titleBarHeight);

        // margin for title bar
        int margin10 = PageUtil.countIntByScreen(10, screenWidth);
        int margin40 = PageUtil.countIntByScreen(40, screenWidth);

        // Landscape uses the scaled 10 as top margin and portrait the scaled 40; the side margins
        // are the scaled 10 in both.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayoutParams.setMargins(margin10, margin10, margin10, 0);
        } else {
            titleLayoutParams.setMargins(margin10, margin40, margin10, 0);
        }

        // Inflated without a parent, so the root LinearLayout uses the params set on the next line
        // when the bar is added.
        View mainTitleBar = inflater.inflate(R.layout.base_title_bar, null, false);
        mainTitleBar.setLayoutParams(titleLayoutParams);

        View closeView = mainTitleBar.findViewById(R.id.iv_close);
        closeView.setOnClickListener(closeClickListener);

        return mainTitleBar;
    }

    private View createContentView() {

        int margin10 = PageUtil.countIntByScreen(10, screenWidth);
        int margin15 = PageUtil.countIntByScreen(15, screenWidth);
        int margin40 = PageUtil.countIntByScreen(40, screenWidth);

        // Weight 1 lets the card take the vertical space left under the title bar in the vertical
        // root layout.
        contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The bottom margin is the scaled 15 in landscape and the scaled 40 in portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayoutParams.setMargins(margin10, 0, margin10, margin15);
        } else {
            contentLayoutParams.setMargins(margin10, 0, margin10, margin40);
        }

        contentLayoutParams.weight = 1;

        CustomScrollView contentScrollView = new CustomScrollView(this.activity);

        contentScrollView.setId(100006);
        contentScrollView.setLayoutParams(contentLayoutParams);
        contentScrollView.setBackgroundDrawable(DrawableFactory.createRoundedBackground(ColorPalette.CARD_BACKGROUND, 12));// 卡片背景
        contentScrollView.setVerticalScrollBarEnabled(false);

        // Nesting is scroll view, then the vertical pageLayout, then the contentContainer
        // RelativeLayout; every buildLayout call builds both fields anew.
        pageLayout = new LinearLayout(this.activity);
        pageLayout.setOrientation(LinearLayout.VERTICAL);

        // contentContainer is given this local params object; the pageLayoutParams field is not
        // assigned here.
        LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        pageLayoutParams.weight = 1;

        contentContainer = new RelativeLayout(this.activity);
        contentContainer.setId(100002);

        pageLayout.addView(contentContainer, pageLayoutParams);

        contentScrollView.addView(pageLayout);

        return contentScrollView;
    }


    /**
     * 校验请求的商品，失败时返回-1
     */
    private int checkProduct(Bundle data) {
        // Returns 0 to continue, or -1 after reporting an error to the pay listener, and records
        // in GlobalVars.featureFlags whether the product list page is shown. With no product_id
        // key the list is shown without consulting the loaded products.
        if (!data.containsKey("product_id")) {// show list
            GlobalVars.featureFlags.put("show_product_list", true);
        } else {// show confrim
            List<Product> productList = PriceListLoader.getProductList();

            // Once a product_id key is present, a non-empty loaded product list is required, even
            // if the id value itself is empty.
            if (productList == null || productList.size() <= 0) {
                Logs.e(TAG, "Start pay failure for no product list available", 6013);

                SDKError error = new SDKError("no product available",
                        4099);

                UCCallbackListenersSets.getPayListener().onErrorResponse(error);
                return -1;
            }

            String productId = data.getString("product_id");
            // A null or empty product_id value falls back to showing the list.
            if (!TextUtils.isEmpty(productId)) {
                Product selected = null;
                for (int i = 0; i < productList.size(); i++) {
                    // Ids match ignoring case and the first match wins; for example, product_id
                    // "gems_100" selects a product whose id is "GEMS_100".
                    if (productId.equalsIgnoreCase(productList.get(i).getId())) {
                        selected = productList.get(i);
                        break;
                    }
                }
                if (selected == null) {
                    Logs.e(TAG, "Start Pay Fail For Invalid Product", 6013);

                    SDKError error = new SDKError("productId invalid",
                            4099);

                    UCCallbackListenersSets.getPayListener().onErrorResponse(error);
                    return -1;
                }

                // The chosen product is written back into the same bundle, which buildLayout
                // passes to the PageController; a pay_info the caller supplied is kept, otherwise
                // one is derived from the product.
                GlobalVars.featureFlags.put("show_product_list", false);
                data.putSerializable("productInfo", selected);
                if (!data.containsKey("pay_info")) {
                    data.putString("pay_info", ProductListPage.payInfoOf(selected));
                }
            } else {
                GlobalVars.featureFlags.put("show_product_list", true);
            }
        }
        return 0;
    }

    LinearLayout.LayoutParams titleLayoutParams;


    /**
     * 初始化Acitivity窗口
     *
     * @param data
     */
    public void show(Bundle data) {
        // Needs bindActivity first; with no Activity bound the request is only stored in
        // savedData. A bundle with a "state" key restores GlobalVars from it and closes the screen
        // instead of showing anything.
        savedData = data;
        Log.d("show", "==activity show==");
        if (activity != null) {// 默认Activity已经绑定
            if (data != null && data.containsKey("state")) {
                Bundle state = data.getBundle("state");
                GlobalVars.restoreFields(state);
                this.finish();
            } else {
                /* 新的请求
                根据不同类型，调用不同的主题展示界面
                 */
                int activityType = data.getInt("activity_work_type");

                // Screen size comes from the Activity's default display and is then clamped so
                // screenWidth is the shorter side.
                WindowManager wm = activity.getWindowManager();
                screenWidth = wm.getDefaultDisplay().getWidth();
                screenHeight = wm.getDefaultDisplay().getHeight();
                if (screenWidth > screenHeight) {
                    screenWidth = screenHeight;
                }
                // The new controller first gets the raw request bundle as Intent extras;
                // buildLayout initialises it again once checkProduct has added productInfo and
                // pay_info.
                pageController = new PageController();
                Intent i = new Intent();
                i.putExtras(data);
                pageController.initController(activity, i);

                // initial layout
                rootLayout = new LinearLayout(activity);
                rootLayout.setId(100001);
                rootLayout.setGravity(Gravity.CENTER);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                // A semi-transparent black backdrop behind the centred vertical content.
                rootLayout.setBackgroundColor(0x7b000000);

                // Type 0 sets the root as content at once and opens the country page; type 1
                // leaves setContentView to buildLayout. A bundle without activity_work_type reads
                // as 0, and any other value shows nothing.
                switch (activityType) {
                    case 0:
                        activity.setContentView(rootLayout);
                        pageController.showSelectCountryPage(screenWidth);
                        break;
                    case 1:
                        initSdk(data);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initSdk(final Bundle data) {
        // An existing ShareVars.authResponse skips authorization, and the check and layout run
        // synchronously on the calling thread.
        if (ShareVars.authResponse != null) {
            if (checkProduct(data) != -1) {
                buildLayout(data);
            } else {
                activity.finish();
            }
        } else {
            // Otherwise a non-cancelable progress dialog covers the screen while
            // AuthRequest.authWithRetry runs on a new thread; it is kept in progressDialog so
            // initHandler can dismiss it.
            progressDialog = new ProgressUtil().show(activity, LocaleStrings.get("initSDK"), screenWidth, false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The same bundle travels with the message so the handler can validate the
                    // product and build from it; only an SDKError is mapped to MSG_INIT_ERROR.
                    Message msg = new Message();
                    msg.setData(data);
                    try {
                        AuthRequest.authWithRetry();
                        msg.what = MSG_INIT_SUCCESS;
                    } catch (SDKError e) {
                        e.printStackTrace();
                        msg.what = MSG_INIT_ERROR;
                    }
                    initHandler.sendMessage(msg);
                }
            });
            initThread.start();
        }
    }

    /**
     * This needs show to have run first, because it adds to rootLayout and uses pageController.
     */
    private void buildLayout(Bundle data) {
        // The pages get the bundle as checkProduct leaves it (productInfo, pay_info).
        pageController.initController(activity, new Intent().putExtras(data));
        // Reached only after checkProduct succeeded. When GlobalVars.logEnabled is false the
        // Activity is closed before any view is built.
        if (!GlobalVars.logEnabled) {
            activity.finish();
            return;
        }

        try {
            // Any exception from the billing setup is only logged as a warning, so the layout is
            // still built.
            if (IShareVarsOperater.hasGooglePublicKey()) {
                // 如果没有公钥的话 则不做初始化
                GoogleBillingManager.INSTANCE.init(activity);
            }

        } catch (Exception e) {
            Logs.w(TAG, "Can't not Initliaze Google In-App billing.");
        }

        // append title bar to root layout
        rootLayout.addView(createTitleBar());
        // append content scroll view to root layout
        rootLayout.addView(createContentView());
        // set root layout on activity
        activity.setContentView(rootLayout);

        // The controller builds its views and page content only after the title bar and content
        // container are attached and set as the content view.
        pageController.initView();
        pageController.initPageContent();
    }

    /**
     * 监听控制器
     */
    private CallbackListener<Boolean, Bundle> controllerListener = new CallbackListener<Boolean, Bundle>() {
        @SuppressLint("NewApi")
        public Boolean callback(int statuscode, Bundle data) {
            // Code 1 calls pageStart, 2 stopController, 11 handles the back key, 13 forwards
            // activity results, 15 permission results and 14 back presses; each PageController
            // call is skipped while no controller exists.
            switch (statuscode) {
                case 1:
                    if (pageController != null) {
                        pageController.pageStart();
                    }
                    break;
                case 2:
                    if (pageController != null) {
                        pageController.stopController();
                    }
                    break;
                //监听Key键作为返回键
                case 11:
                    // Always returns false without reaching actionListener; only KEYCODE_BACK is
                    // acted on.
                    if (data != null) {
                        int keyCode = data.getInt("keyCode");
                        KeyEvent event = data.getParcelable("keyEvent");
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (pageController != null) {
                                pageController.onBackPressed();
                            }
                        }
                    }
                    return false;
                case 12:
                    onReserved();
                    break;
                case 13:
                    // data is read without a null check, so code 13 needs a bundle holding
                    // requestCode, resultCode and the result Intent under "data".
                    int requestCode = data.getInt("requestCode");
                    int resultCode = data.getInt("resultCode");
                    Intent intent = data.getParcelable("data");
                    if (pageController != null) {
                        pageController.onPageResult(requestCode, resultCode, intent);
                    }
                    // handled by IABUtil,set return value to false
                    if (GoogleBillingManager.INSTANCE.isReady() && !GoogleBillingManager.INSTANCE.handleActivityResult(requestCode, resultCode, intent)) {
                        return true;
                    } else {
                        Logs.d(TAG, "onActivityResult handled by IABUtil.");
                        return false;
                    }
                case 15:
                    if (pageController != null) {
                        pageController.onRequestPermissionsResult(data.getInt("requestCode"), data.getStringArray("permissions"), data.getIntArray("grantResults"));
                    }
                    break;

                case 14:
                    if (pageController != null) {
                        // With a controller its back-press result is returned directly; without
                        // one the case falls through to actionListener and returns false.
                        return pageController.onBackPressed();
                    }
                    break;
                default:
                    break;
            }

            // Codes that leave the switch through break, unknown ones included, are forwarded here
            // after local handling.
            if (actionListener != null) {
                actionListener.callback(statuscode, data);
            }

            return false;
        }

        @SuppressLint("NewApi")
        @Override
        public Object callback(int statuscode, Object object) {
            // Casts to Bundle, so callers using this overload must pass a Bundle or null.
            return this.callback(statuscode, (Bundle) object);
        }
    };

    private void onReserved() {

    }

    /*
	 * 启动销毁前的回调，用于延缓窗口销毁
	 */
    UniversalCallback<Object> finishObserver;

    public void setFinishObserver(UniversalCallback<Object> finishObserver) {
        // Used once: checkBeforeFinish clears it after calling it.
        this.finishObserver = finishObserver;
    }

    /*
    退出前检查，将退出前的操作延迟一下，给处理时间
     */
    private boolean checkBeforeFinish() {
        if (finishObserver == null) {
            return true;
        }

        Log.d("checkBeforeFinish", "处理关闭前的回调事件");

        // The observer is called with -2 and null and then cleared, so this finish() returns
        // without closing and the next finish() closes the Activity.
        finishObserver.callback(-2, null);
        finishObserver = null;
        return false;
    }

    public PageController getPageController() {
        // Null until show() handles a new request.
        return pageController;
    }

    public int getScreenWidth() {
        // The clamped shorter display side, or 0 before show() measures it.
        return screenWidth;
    }

}
