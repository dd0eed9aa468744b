/*
 * Runs a single-activity page flow in which numbered pages are swapped into one container view,
 * with exit and order-failure dialogs on top. Public navigation methods and page code post
 * Messages to one Handler, where what is a target page id, 1000 (exit) or 1001 (order failure),
 * and arg1 carries the parent page id or the prompt flag. Page instances are cached by simple
 * class name, so a revisited page keeps its state. Call initController first (it builds the
 * Handler and the screen metrics), then initView before the first navigation runs, and
 * stopController when the activity ends so the recorded exit tag is logged.
 */
package com.brivovia.payment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.api.ProductSelectMode;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.core.R;
import com.brivovia.payment.face.anotation.NonNull;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.DrawableFactory;
import com.brivovia.payment.lib.view.util.ScreenMetrics;
import com.brivovia.payment.lib.dialog.AlertTipDialog;
import com.brivovia.payment.lib.dialog.CustomScrollView;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.ui.page.PageConstants;
import com.brivovia.payment.ui.page.PageCountrySelectingDialog;
import com.brivovia.payment.ui.page.PageMaping;
import com.brivovia.payment.ui.page.PagePermissionPromptDialog;
import com.brivovia.payment.ui.page.PageUtil;
import com.brivovia.payment.ui.page.PayMainPage;

import java.util.HashMap;

public class PageController {

    private static String TAG = PageController.class.getSimpleName();
    /**
     * Single dispatcher for all navigation and dialogs; every goTo and exit method needs it, so
     * none may run before initController.
     */
    private Handler globalHandler = null;

    /**
     * Holds the Bundle whose EXIT_TAG is logged by stopController; cancelling the leaving dialog
     * nulls it so that no exit is logged.
     */
    private Message LeavingDialogMsg = null;
    /**
     * Private copy of the order-failure message; the dialog callbacks read its arg1 after the
     * original Message has been handed back to the Looper.
     */
    private Message createFailMsg = null;

    /**
     * Holds exactly one page view at a time; showPage resizes it and replaces its children on each
     * navigation.
     */
    private RelativeLayout container;
    private LinearLayout logoLayout;
    private LinearLayout rootLayout;
    private TextView titleCenterText;
    private CustomScrollView scrollView;

    // context
    private Context context = null;

    // 页面缓存集合
    private HashMap<String, BasePage> pageCache = new HashMap<String, BasePage>();

    // 当前显示的页面
    public BasePage currentPage;

    // 带进来的参数
    private Bundle initData;
    private Activity activity = null;

    // 退出询问框
    private Dialog leavingDialog;
    /**
     * Built on first use and reused, with only its text updated on later failures.
     */
    private AlertTipDialog orderCreateFailDialog;

    // screen params
    private int screenWidth;
    /**
     * Raw window height, unlike screenWidth, which is clamped to the shorter side.
     */
    private int screenHeight;

    // banner height
    private int bannerHeight;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on the UI
     * thread, and the Context must be an Activity or the cast fails. Extras replace initData only
     * when present, so a null intent keeps earlier data.
     */
    @SuppressLint("HandlerLeak")
    public void initController(Context mContext, Intent intent) {

        // 1.获取上下文
        context = mContext;
        activity = (Activity) mContext;

        // 2.初始化信息
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                initData = data;
            }
        }

        calculateScreenPageParams(); // 计算需要使用的参数

        // 3.初始化页面分发器
        if (globalHandler == null) {
            globalHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // what selects the action: 1000 exits, 1001 shows the order-failure dialog,
                    // and any other value is a page id looked up in PageMaping.
                    int toPage = msg.what;
                    if (toPage == 1000) {
                        // arg1 == 1 means exit with the confirmation dialog; otherwise the
                        // activity finishes at once.
                        if (msg.arg1 == 1) {
                            showLeavingDialog(msg);
                        } else {

                            // The exit tag is saved before finish so stopController can log it; a
                            // caller-supplied tag wins over the current page's tag.
                            if (msg.getData().containsKey("EXIT_TAG")) {
                                LeavingDialogMsg = new Message();
                                LeavingDialogMsg.setData(msg.getData());
                            } else if (currentPage != null && currentPage.getPageTag() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("EXIT_TAG", currentPage.getPageTag());
                                LeavingDialogMsg = new Message();
                                LeavingDialogMsg.setData(bundle);
                            }

                            activity.finish();
                        }
                    } else if (toPage == 1001) {
                        showOrderCreateFailDialog(msg);
                    } else {

                        Bundle data = msg.getData();
                        // arg1 is the parent id: -1 resets the flow to page 10000 with the launch
                        // data, and 0 means back navigation.
                        int parent = msg.arg1;
                        if (parent == -1) {
                            pageCache.clear();
                            PageConstants.MAIN_PAGE = 10000; // 恢复主页面
                            parent = 10000;
                            data = initData;
                        }

                        // Back navigation drops the leaving page from the cache, so reopening it
                        // later builds a fresh instance.
                        if (parent == 0) {
                            // 移除当前页面的缓存
                            String currentName = currentPage.getClass().getSimpleName();
                            pageCache.remove(currentName);
                        }

                        goToPage(toPage, data, parent);
                    }
                }
            };
        }
    }

    /**
     * Looks up the frame views by fixed ids; each lookup happens once, so this must run after the
     * activity's layout exists, and showPage needs rootLayout, container and scrollView set.
     */
    public void initView() {
        if (rootLayout == null) {
            rootLayout = (LinearLayout) activity.findViewById(100001);
        }
        if (titleCenterText == null) {
            titleCenterText = (TextView) activity.findViewById(R.id.tv_title);
        }

        if (logoLayout == null) {
            logoLayout = (LinearLayout) activity.findViewById(100004);
        }

        if (container == null) {
            container = (RelativeLayout) activity.findViewById(100002);
        }

        if (scrollView == null) {
            scrollView = (CustomScrollView) activity.findViewById(100006);
        }
    }

    /**
     * Logs the exit statistic only for a non-empty tag and clears it afterwards, so a second call
     * does not log it twice.
     */
    public void stopController() {
        try {
            if (LeavingDialogMsg != null && LeavingDialogMsg.getData() != null) {
                Bundle data = LeavingDialogMsg.getData();
                if (data.containsKey("EXIT_TAG") && data.getString("EXIT_TAG") != null && !TextUtils.isEmpty((data.getString("EXIT_TAG")))) {
                    Logs.stat(TAG, "exit_pay", "epp=" + data.getString("EXIT_TAG"));
                    LeavingDialogMsg = null;
                }
            }
        } catch (Exception e) {
            Logs.info(TAG, "exit_pay occur error.");
        }

        // 清除显示页面
        if (currentPage != null) {
            currentPage.onDestroy();
        }
    }

    /**
     * 计算屏幕适配的参数
     */
    private void calculateScreenPageParams() {
        WindowManager manager = activity.getWindowManager();
        @SuppressWarnings("deprecation")
        int windowWidth = manager.getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int windowHeight = manager.getDefaultDisplay().getHeight();

        screenWidth = windowWidth;
        screenHeight = windowHeight;

        // screenWidth becomes the shorter window side, so scaled sizes stay the same in both
        // orientations. A 1920x1080 landscape window gives screenWidth 1080, while screenHeight
        // keeps the raw height of 1080.
        if (screenWidth > windowHeight) {
            screenWidth = windowHeight;
        }

        // Banner height comes from the clamped width, so it is the same in portrait and landscape.
        bannerHeight = ScreenMetrics.getBannerHeight(screenWidth);
    }

    /**
     * 跳转到指定的页面
     */
    private void goToPage(int pageId, Bundle data, int parentPageId) {

        // Page 10000 with no Bundle falls back to the launch extras.
        if (pageId == 10000 && data == null) {
            data = initData;
        }

        // The outgoing page is stopped before the target is fetched, even when the target is the
        // same cached instance.
        if (currentPage != null) {
            currentPage.onStop();
        }

        // The cache key is the page class's simple name, so two ids mapped to one class share a
        // single instance.
        currentPage = pageCache.get(PageMaping.map.get(pageId).getSimpleName());
        if (currentPage == null) {
            try {
                // Pages are created by reflection, so each mapped class needs a public no-argument
                // constructor; init receives the Handler so pages can post navigation messages
                // themselves.
                currentPage = PageMaping.map.get(pageId).newInstance();
                currentPage.init(context, globalHandler, data);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            pageCache.put(PageMaping.map.get(pageId).getSimpleName(), currentPage);
        }

        // 填充页面数据
        if (parentPageId == 0) {
            // On back navigation the page keeps the parent id and data it already has; the Bundle
            // from the message is ignored.
            currentPage.setParentPageId(currentPage.getParentPageId());
            currentPage.setData(currentPage.getData());
        } else {
            currentPage.setParentPageId(parentPageId);
            currentPage.setData(data);
        }

        // 填充标题
        currentPage.initTitleBar(titleCenterText, logoLayout);
        // 展示界面
        showPage(data, parentPageId);
    }

    /**
     * Sizes the container to the larger of the page's measured height plus padding and the space
     * left below the banner, then swaps in the page view and starts it.
     */
    private void showPage(Bundle data, int parentPageId) {

        // 根据界面的需求来填充自定义的内容到页面中 初始化
        View page = currentPage.getPage();
        int contentHeight = 0;
        if (page != null) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the page's natural height with no
            // limit.
            page.measure(0, 0); // 开始计算所需要的高度
            contentHeight = page.getMeasuredHeight(); // 获取相关内容的高度
        }
        // Page 10003 gets 80 scaled units of extra height and a white rounded background on the
        // scroll view; every other page gets 25.
        if (currentPage.getPageId() == 10003) {

            contentHeight = contentHeight + PageUtil.countIntByScreen(80, screenWidth); // 返回的需要的高度
            scrollView.setBackgroundDrawable(DrawableFactory.createRoundedBackground(Color.WHITE,
                    12));
        } else {
            contentHeight = contentHeight + PageUtil.countIntByScreen(25, screenWidth); // 返回的需要的高度
        }

        // 内容高度
        int appContentSetHeight;

        // 展示界面区域，计算的 screenHeight-banner_height-padding_height
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape subtracts two 10-unit margins from the remaining height; portrait
            // subtracts two 40-unit margins and adds back 16 units, all scaled by screenWidth
            // through PageUtil.
            appContentSetHeight = screenHeight - bannerHeight - (PageUtil.countIntByScreen(10, screenWidth) * 2);
        } else {
            appContentSetHeight = screenHeight - bannerHeight - (PageUtil.countIntByScreen(40, screenWidth) * 2) + PageUtil.countIntByScreen(16, screenWidth);
        }

        // 页面位置放置
        currentPage.onPagePrepare();

        if (currentPage.getPage() != null) {
            LinearLayout.LayoutParams resizeLayoutParams = null;

            // Short content is stretched to fill the available area; taller content keeps its own
            // height and the enclosing scroll view scrolls it.
            if (appContentSetHeight > contentHeight) {
                resizeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, appContentSetHeight);
            } else {
                resizeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, contentHeight);
            }

            container.setLayoutParams(resizeLayoutParams);
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            container.addView(currentPage.getPage());

            try {
                container.invalidate();
            } catch (Exception e) {
                Logs.e(TAG, "Invalidate Container Error", 6060);
            }

            // 非返回跳转时滚动回页面顶部
            if (parentPageId != 0) {
                // Forward navigation starts at the top, while back navigation keeps the scroll
                // position.
                scrollView.scrollTo(0, 0);
            }
        }

        rootLayout.setVisibility(View.VISIBLE);

        currentPage.onStart();
        // Records the visible page id in the shared state after onStart.
        ShareVars.currentPageId = currentPage.getPageId();
    }


    /**
     * Only posts the request, so the dialog or finish happens when the Handler processes it. A
     * null or empty pageTag falls back to the current page's tag; if that is null too, the message
     * carries no tag and nothing is logged on stop.
     */
    public void exitSDK(String pageTag, boolean withPrompt) {
        Message msg = new Message();
        msg.what = 1000;
        msg.arg1 = withPrompt ? 1 : 0;

        if (pageTag == null || "".equalsIgnoreCase(pageTag)) {
            if (currentPage != null && currentPage.getPageTag() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("EXIT_TAG", currentPage.getPageTag());
                msg.setData(bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("EXIT_TAG", pageTag);
            msg.setData(bundle);
        }

        globalHandler.sendMessage(msg);
    }

    /**
     * 展示退出的弹框
     */
    private void showLeavingDialog(Message leaveMessage) {

        if (leaveMessage != null) {
            // Fields are copied into a new Message because the Looper recycles the dispatched one
            // after handleMessage returns; the Bundle itself is shared, not copied.
            LeavingDialogMsg = new Message();
            LeavingDialogMsg.what = leaveMessage.what;
            LeavingDialogMsg.arg1 = leaveMessage.arg1;
            LeavingDialogMsg.arg2 = leaveMessage.arg2;
            LeavingDialogMsg.obj = leaveMessage.obj;

            if (leaveMessage.getData() != null) {
                LeavingDialogMsg.setData(leaveMessage.getData());
            }
        }

        // The dialog is built once; its callbacks read LeavingDialogMsg at click time, so they see
        // the latest exit request.
        if (leavingDialog == null) {
            leavingDialog = new AlertTipDialog.Builder(context).setWidth(screenWidth)
                    .setMessage(LocaleStrings.get("dialogTips1") + "\n" + LocaleStrings.get("dialogTips2"))
                    .setOkText(LocaleStrings.get("dialogContinueBtnTxt"))
                    .setCancelText(LocaleStrings.get("dialogCancelBtnTxt"))
                    .setOkCallback(new ABSCallBack() {
                        @Override
                        public void call(Object... params) {
                            if (leavingDialog != null && leavingDialog.isShowing()) {
                                leavingDialog.dismiss();
                            }
                            // Confirming finishes the activity and keeps LeavingDialogMsg, so
                            // stopController logs the exit.
                            activity.finish();
                        }
                    })
                    .setCancelCallback(new ABSCallBack() {
                        @Override
                        public void call(Object... params) {
                            // Cancelling forgets the pending exit, so no exit statistic is logged
                            // for it.
                            LeavingDialogMsg = null;
                            if (leavingDialog != null && leavingDialog.isShowing()) {
                                leavingDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        if (!leavingDialog.isShowing()) {
            try {
                leavingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示下单失败的弹框
     */
    private void showOrderCreateFailDialog(Message createFailMessage) {

        // obj must be non-null: its toString() is the dialog text. arg1 selects what happens after
        // dismissal.
        createFailMsg = new Message();
        createFailMsg.what = createFailMessage.what;
        createFailMsg.arg1 = createFailMessage.arg1;
        createFailMsg.obj = createFailMessage.obj;

        // Created with the first failure's text; later calls reuse this instance and replace the
        // text through setContentTips.
        if (orderCreateFailDialog == null) {
            orderCreateFailDialog = new AlertTipDialog.Builder(context, LocaleStrings.get("tips"),
                    createFailMsg.obj.toString(),
                    LocaleStrings.get("OkBtnTxt"),
                    screenWidth,
                    new ABSCallBack() {
                        @Override
                        public void call(Object... params) {
                            handleOrderCreateFailDialogAfterDismiss();
                        }
                    }).build();

            // Cancelling (back key or outside touch) takes the same path as the OK button.
            orderCreateFailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handleOrderCreateFailDialogAfterDismiss();
                }
            });
        }

        // update content
        AlertTipDialog.setContentTips(createFailMsg.obj.toString());
        if (!orderCreateFailDialog.isShowing()) {
            try {
                orderCreateFailDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 处理统一下单失败后,确定按钮处理
     */
    private void handleOrderCreateFailDialogAfterDismiss() {

        // arg1 0 only dismisses; 1000 exits without a prompt; any other value is treated as a page
        // id.
        if (createFailMsg.arg1 != 0) {
            if (createFailMsg.arg1 == 1000) {
                try {
                    exitSDK("SDKActivity", false);
                } catch (Exception e) {
                    Logs.e(TAG, "Banner Close Btn Error", 6061);
                }
            } else {
                // sendEmptyMessage leaves arg1 at 0, so this is handled as back navigation: the
                // current page is evicted from the cache and the target keeps its stored parent
                // and data.
                int toPage = createFailMsg.arg1;
                globalHandler.sendEmptyMessage(toPage);
            }
        }


        // Dismissal comes after the follow-up message is posted; the navigation itself runs later
        // on the Handler.
        if (orderCreateFailDialog != null && orderCreateFailDialog.isShowing()) {
            orderCreateFailDialog.dismiss();
        }
    }

    /**
     * what and arg1 both equal the page id, so the page's parent is recorded as itself and the
     * launch extras are passed along.
     */
    public void goToProductListPage() {
        Message msg = new Message();
        msg.what = 10001;
        msg.arg1 = 10001;
        if (initData != null) {
            msg.setData(initData);
        }
        globalHandler.sendMessage(msg);
    }

    /**
     * Forward navigation to page 10000 with the launch extras, parent set to 10000.
     */
    public void goToPageMain() {
        Message msg = new Message();
        msg.what = 10000;
        msg.arg1 = 10000;
        if (initData != null) {
            msg.setData(initData);
        }
        globalHandler.sendMessage(msg);
    }

    /**
     * The auth response's display type selects the main page: the Default mode uses quick-pay page
     * 10002, and any other mode uses page 10000. The product list may pre-empt either.
     */
    public void initPageContent() {
        if (ShareVars.authResponse.getRsp_data().getPayMethodShowType() == ProductSelectMode.Default.ordinal()) {
            IShareVarsOperater.setMainPageId(10002);
            if (!showProductListFirst()) goToQuickPayPage();
        } else {
            IShareVarsOperater.setMainPageId(10000);
            if (!showProductListFirst()) goToPageMain();
        }
    }

    /**
     * 支付请求没有带商品(没有product_id也没有pay_info)时先展示商品列表
     */
    private boolean showProductListFirst() {
        // The list is shown first only when shared settings allow it and the launch extras lack a
        // pay_info key; product_id is not checked here.
        if (IShareVarsOperater.showProductList() && (initData == null || !initData.containsKey("pay_info"))) {
            goToProductListPage();
            return true;
        }
        return false;
    }

    /**
     * Forward navigation to quick-pay page 10002 with the launch extras, parent set to itself.
     */
    public void goToQuickPayPage() {
        Message msg = new Message();
        msg.what = 10002;
        msg.arg1 = 10002;
        if (initData != null) {
            msg.setData(initData);
        }
        globalHandler.sendMessage(msg);
    }

    /**
     * Forward navigation to page 10010 with the caller's Bundle, or an empty one when data is
     * null.
     */
    public void goToFeedbackPage(Bundle data) {
        Message msg = new Message();
        msg.what = 10010;
        msg.arg1 = 10010;
        if (data != null) {
            msg.setData(data);
        }
        globalHandler.sendMessage(msg);
    }


    /**
     * 展示国家选择框
     */
    public void showSelectCountryPage(int screenWidth) {
        // Passes the caller's width, not the controller's clamped screenWidth, to the singleton
        // country dialog.
        PageCountrySelectingDialog.getInstance().showSelectCountryPage(activity, screenWidth);
    }

    /**
     * 展示请求权限的弹框
     */
    public void showPermissionPromptDialog(String permissionName, int screenWidth) {
        PagePermissionPromptDialog.getInstance().showPermissionPromptDialog(permissionName, activity, screenWidth);
    }

    /**
     * 清理除主页面之外的所有页面缓存
     */
    private void clearExceptMain() {

        // Keeps only the PayMainPage entry; if none was cached, that key maps to null afterwards.
        BasePage pageMain = pageCache.get(PayMainPage.class.getSimpleName());
        pageCache.clear();
        pageCache.put(PayMainPage.class.getSimpleName(), pageMain);

    }

    /**
     * Forwards the activity's start to the visible page; exceptions are printed and swallowed.
     */
    public void pageStart() {

        try {
            if (currentPage != null) {
                currentPage.onActivityStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false only when no page is shown, so the activity can fall back to its default
     * handling. A page that returns true from its own onBackPressed consumes the key.
     */
    public boolean onBackPressed() {

        if (currentPage == null) {
            return false;
        }

        if (!currentPage.onBackPressed()) {
            // 处理父页面显示
            if (currentPage.getPageId() == PageConstants.MAIN_PAGE) {
                try {
                    if (currentPage != null) {
                        exitSDK(currentPage.getPageTag(), true);
                    } else {
                        exitSDK("SDKActivity", true);
                    }
                } catch (Exception e) {
                    Logs.e(TAG, "Back Pressed Error", 6062);
                }
            } else {

                // An empty message has arg1 0, so the parent is shown through back navigation and
                // the current page is evicted from the cache.
                globalHandler.sendEmptyMessage(currentPage.getParentPageId());
            }
        }

        return true;
    }

    /**
     * The page may consume the close button; otherwise the exit dialog is requested with the
     * page's tag, or SDKActivity when no page is shown.
     */
    public void onCloseBtnClick() {
        if (currentPage == null || !currentPage.onCloseBtnClick()) {
            try {
                if (currentPage != null) {
                    exitSDK(currentPage.getPageTag(), true);
                } else {
                    exitSDK("SDKActivity", true);
                }
            } catch (Exception e) {
                Logs.e(TAG, "Banner Close Btn Error", 6063);
            }
        }
    }

    /**
     * Activity results go only to the visible page; cached pages receive nothing.
     */
    public void onPageResult(int requestCode, int resultCode, Intent data) {

        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPageConfigurationChanged(Configuration newConfig) {

    }

    public BasePage getCurrentPage() {
        return currentPage;
    }

    /**
     * Permission results go only to the visible page and are dropped when none is shown.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (currentPage != null) {
            currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
