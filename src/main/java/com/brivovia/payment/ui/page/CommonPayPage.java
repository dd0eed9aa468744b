/*
 * Drives a payment after the user picks a method: SMS opens an amount-list page directly, while
 * the wallet-style methods and Google billing first create a server order on a background task.
 * That task posts its outcome to orderCreateHandler, which then opens the web payment page,
 * launches Google billing or shows a failure dialog on the handler's thread. A Google purchase
 * that succeeds is handed to OrderStatusNotifier, with a GoogleOrderSync listener that either
 * exits the SDK or sends an error back through the same handler. The static selectedType and
 * startPay are shared by every instance, and startPay blocks a second order request for the
 * non-SMS methods until onStart, onStop or onDestroy sets it back to 0.
 */
package com.brivovia.payment.ui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.api.WapOrderCreator;
import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.order.cache.GoogleOrderStore;
import com.brivovia.payment.biz.order.sync.GoogleOrderSync;
import com.brivovia.payment.biz.sync.handler.OrderStatusNotifier;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.WapOrderResponse;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.AlertTipDialog;
import com.brivovia.payment.lib.google.util.IabResult;
import com.brivovia.payment.lib.google.util.Purchase;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sms/googlewallet/paymentwall通用的支付流程页面
 */
public abstract class CommonPayPage extends BasePage {

    public static final String TAG = "CommonPayPage";
    /**
     * The what values handled by orderCreateHandler are ORDER_CREATE_FAIL,
     * PAYMENT_WALL_ORDER_CREATE_SUCCESS, APP_BILLING_ORDER_CREATE_SUCCESS, GOOGLE_BILLING_FAIL and
     * SHOW_ERROR_BY_MSG.
     */
    protected final int ORDER_CREATE_FAIL = 5;// 创建订单失败
    protected final int SMS_DELIVER_SUCCESS = 10; // SMS发送成功
    protected final int SMS_DELIVER_FAIL = 11; // SMS发送失败
    protected final int PAYMENT_WALL_ORDER_CREATE_SUCCESS = 12; // 创建paymentwall订单成功
    protected final int APP_BILLING_ORDER_CREATE_SUCCESS = 13; // 创建appbilling订单成功
    protected final int SMS_ORDER_CREATE_SUCCESS = 14; // 创建SMS订单成功
    protected final int GOOGLE_BILLING_FAIL = 15; // google pay失败
    protected final int SHOW_ERROR_BY_MSG = 16; // 主动弹出错误msg框
    /**
     * Compared with info.getType() in startPayInAppBilling: a product type of 1 is bought as
     * "inapp", and any other value is bought as "subs".
     */
    protected static final int TYPE_ITEM = 1; // 道具
    /**
     * Static, so getSelectedType and every page instance see the same choice; mABSCallBack and
     * startPaymentWall both branch on it, and it starts as SMS.
     */
    protected static PaymentType selectedType = PaymentType.SMS;// 选择支付方式Google,Paymentwall,SMS
    /**
     * 0 means idle and 1 means an order request is under way; mABSCallBack reads and sets it only
     * while holding _lock, and the lifecycle methods reset it to 0.
     */
    protected static int startPay = 0;
    protected static final Object _lock = new Object();
    protected int SMSRetryTime = 0;
    /**
     * Filled by setPayInfo and stays null until a parse there succeeds; startPayInAppBilling reads
     * its id and type, startPaymentWall reads its extInfo, and it is passed to the error-text
     * lookup.
     */
    protected Product info = null;
    /**
     * Written by the background task in createPaymentWallOrder and read later on the handler
     * thread; startPaymentWall and startPayInAppBilling are reached after a success message, so
     * the field holds an ok response when they run that way.
     */
    protected WapOrderResponse wapOrderResponse;
    protected Dialog SMSOrderCreateDialog;
    /**
     * Built once in showRetryDialog and reused on later calls.
     */
    protected Dialog retryDialog;
    protected boolean registReceiver = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the page, so the
     * results posted from the background task in createPaymentWallOrder are handled on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler orderCreateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each handled case first dismisses the progress dialog opened by
            // createPaymentWallOrder, then shows an error or starts the next payment step.
            switch (msg.what) {
                case ORDER_CREATE_FAIL:
                    Logs.d(TAG, "create order fail");
                    dismissProgressDialogSafety();
                    // msg.obj is either the key "orderCreatintgFailTips" (null response) or the
                    // server error code (non-ok status); both go through UIUtil.getMsgByErrorCode
                    // with the current type and product.
                    String errorMsg = UIUtil.getMsgByErrorCode(msg.obj.toString(), selectedType, info);
                    showOrderCreateFailDialog(errorMsg);
                    break;
                case PAYMENT_WALL_ORDER_CREATE_SUCCESS:
                    Logs.d(TAG, "payment wall order create success");
                    dismissProgressDialogSafety();
                    startPaymentWall();
                    break;
                case APP_BILLING_ORDER_CREATE_SUCCESS:
                    Logs.d(TAG, "Appbilling order create success");
                    dismissProgressDialogSafety();
                    startPayInAppBilling();
                    break;
                case GOOGLE_BILLING_FAIL:
                    Logs.d(TAG, "google billing fail");
                    dismissProgressDialogSafety();
                    // GOOGLE_BILLING_FAIL and SHOW_ERROR_BY_MSG already carry the finished message
                    // text, so it is shown without a lookup.
                    showOrderCreateFailDialog(msg.obj.toString());
                    break;
                case SHOW_ERROR_BY_MSG:
                    dismissProgressDialogSafety();
                    showOrderCreateFailDialog(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Runs when the user confirms a payment method; it ignores args and dispatches on the static
     * selectedType.
     */
    protected ABSCallBack mABSCallBack = new ABSCallBack() {

        @Override
        public void call(Object... args) {

            // SMS creates no order and never touches startPay; it only opens page 10004 with
            // pay_type set.
            switch (selectedType) {
                case SMS:
                    Logs.a(TAG, "select_type", "pt=" + selectedType.getName());
                    startPaymentAmtListPage(selectedType, 10004);
                    break;
                case CREDIT_CARD:
                case NINEGAMETEST:
                case PAYTM_WALLET:
                case DEBIT_CARD:
                case NET_BANK:
                case ONE_CARD:
                case CASH_U:
                case UNIPIN_EXPRESS:
				case CARRIER_BILLING:
				case TELKOMSEL_VOUCHER:
				case XL_VOUCHER:
				case MOL:
				case CODA_SEVEN:
                case MY_CARD:
				case ATM:
				case UPI:
                    // Test-and-set under _lock lets only the first of repeated or concurrent taps
                    // create an order; a later tap returns silently while startPay is 1.
                    synchronized (_lock) {
                        if (startPay == 1) {
                            return;
                        }
                        startPay = 1;
                    }
                    Logs.a(TAG, "select_type", "pt=" + selectedType.getName());
                    createPaymentWallOrder(selectedType);

                    break;
                case GOOGLEWALLET:
                    synchronized (_lock) {
                        if (startPay == 1) {
                            return;
                        }
                        startPay = 1;
                    }
                    Logs.a(TAG, "select_type", "pt=" + selectedType.getName());
                    // When billing is not ready, only an error is logged and startPay stays 1
                    // until the next onStart, onStop or onDestroy.
                    if (GoogleBillingManager.INSTANCE.isReady()) {
                        createPaymentWallOrder(selectedType);
                    } else {
                        Logs.e(TAG, "GooglePlayAPI is null or billing service already started called duplicate", 6000);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 弹出失败提示
     *
     * @param msg 错误信息
     */
    protected void showOrderCreateFailDialog(String msg) {
        // Hands the text to the base page's mHandler with what 1001 and arg1 1000, then notifies
        // the host of the failure with an empty trade id.
        Message m = new Message();
        m.what = 1001;
        m.obj = msg;
        m.arg1 = 1000;
        mHandler.sendMessage(m);

        // 通知接入端支付流程失败
        ShareVars.notifyOrderFail("");
    }

    /**
     * 启动googleplay支付
     */
    protected void startPayInAppBilling() {

        // Requires wapOrderResponse to hold a successful order; this runs after
        // APP_BILLING_ORDER_CREATE_SUCCESS or from the retry button in showRetryDialog.
        final String tradeId = wapOrderResponse.getRsp_data().getTrade_id();
        DebugLog.log("googlePay", "startPayInAppBilling", "启动google服务");

        if (!GoogleBillingManager.INSTANCE.isReady()) {
            Logs.a("googlePay", "gw_pay", "oid=" + tradeId + "&rs=fail&desc=AppBilling Is Unavailable");
            // baseContext is cast to Activity here, so this branch needs the page to be hosted by
            // an Activity.
            PaymentFailDialog.getInstance().showGoogleUnavailableDialog((Activity) baseContext, BASE_TAG, screenWidth);
            DebugLog.log("googlePay", "startPayInAppBilling", "启动google服务失败， 设备不支持");
            return;
        } else {
            Logs.a("googlePay", "gw_pay", "oid=" + tradeId + "&rs=start");
        }

        // 调用Google pay做支付
        final String itemType = info.getType() == TYPE_ITEM ? "inapp" : "subs";

        // Passes the product id, the server trade id, request code 1001 and the item type; the
        // callback receives an IabResult in args[0] and may receive a Purchase in args[1].
        GoogleBillingManager.INSTANCE.startPurchase(info.getId(), tradeId, 1001, itemType, new ABSCallBack() {
            @Override
            public void call(Object... args) {
                // Google Play支付结果回调

                IabResult iabResult = ((IabResult) args[0]);
                Logs.a("googlePay", "gw_pay", "rs=pay_callback&msg=" + iabResult.getMessage());
                DebugLog.log("googlePay", "startPayInAppBilling", "google服务回调结果 " + iabResult.getMessage());
                // A missing second argument, or one that is not a Purchase, leaves googleData
                // null, and the purchase then takes the failure branch below.
                Purchase googleData = null;
                try {
                    if (args.length >= 2 && args[1] != null) {
                        googleData = (Purchase) args[1];
                    }
                } catch (Exception e) {
                    Logs.e(BASE_TAG, "Cast Google Purchase Data Fail:" + e.getMessage(), 6009);
                }


                // A purchase counts as successful only with response 0, a Purchase object, and getPurchaseState()
                // returning 0; anything else takes the failure branch.
                if (iabResult.getResponse() == 0 && googleData != null && googleData.getPurchaseState() == 0) {

                    try {
                        // Each log call that walks the response getters is wrapped in try, so a
                        // failure while logging never stops the payment flow.
                        Logs.a(TAG, "gw_pay", "oid=" + wapOrderResponse.getRsp_data().getTrade_id() + "&rs=pay_succ&desc=" + ((Purchase) args[1]).getOrderId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The purchase is tagged with scene 3 before it goes to OrderStatusNotifier.
                    googleData.setScene(3);

                    // The listener is installed before notifyPurchase, so it is in place when the
                    // sync reports back for this purchase.
                    GoogleOrderSync.setListener(new GoogleOrderSync.SyncListener() {

                        @Override
                        public void onSyncSuccess(String tradeId, String errorCode) {
                            Logs.a(TAG, "gw_pay", "oid=" + wapOrderResponse.getRsp_data().getTrade_id() + "&rs=succ&desc=" + tradeId);
                            // A synced purchase ends the flow by exiting the SDK with
                            // exitSDK(false).
                            exitSDK(false);

                        }

                        @Override
                        public void onSyncFailure(String tradeId, String errorCode) {
                            Logs.a(TAG, "gw_pay", "oid=" + wapOrderResponse.getRsp_data().getTrade_id() + "&code=" + errorCode + "&rs=fail&desc=" + tradeId);
                            // 通知接入端支付流程失败
                            ShareVars.notifyOrderFail(wapOrderResponse.getRsp_data().getTrade_id());
                            // The error text goes through orderCreateHandler with
                            // SHOW_ERROR_BY_MSG, so the dialog is shown on the handler's thread
                            // and the progress dialog is dismissed first.
                            Message m = new Message();
                            m.what = SHOW_ERROR_BY_MSG;
                            m.obj = UIUtil.getErrorMsg(errorCode);
                            orderCreateHandler.sendMessage(m);
                        }
                    });

                    OrderStatusNotifier.notifyPurchase(googleData);
                } else {
                    try {
                        Logs.a(TAG, "gw_pay", "oid=" + wapOrderResponse.getRsp_data().getTrade_id() + "&rs=pay_fail&desc=Pay Fail[code:" + iabResult.getResponse() + ",msg:" + iabResult.getMessage() + "]");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Codes -1005 and 1 are logged as a user cancel: no error dialog, a failure
                    // notice with the trade id, then exit. For example, response 1 with itemType
                    // "subs" calls fixSubscriptions, then notifyOrderFail and exitSDK(false).
                    if (iabResult.getResponse() == -1005 || iabResult.getResponse() == 1) {

                        try {
                            Logs.a(TAG, "gw_pay", "oid=" + wapOrderResponse.getRsp_data().getTrade_id() + "&rs=pay_cancel&desc=User Cancel[code:" + iabResult.getResponse() + ",msg:" + iabResult.getMessage() + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("subs".equals(itemType)) {
                            GoogleBillingManager.INSTANCE.fixSubscriptions();
                        }

                        // 通知接入端支付流程失败
                        ShareVars.notifyOrderFail(wapOrderResponse.getRsp_data().getTrade_id());

                        exitSDK(false);
                        Logs.w(TAG, "User Quit GoogleWallet");
                    } else {
                        // Any other code is turned into text by buildGoogleErrorMsg and shown
                        // through the GOOGLE_BILLING_FAIL case.
                        String msg = buildGoogleErrorMsg(iabResult.getResponse());
                        Message m = new Message();
                        m.what = GOOGLE_BILLING_FAIL;
                        m.obj = msg;
                        orderCreateHandler.sendMessage(m);
                    }
                }
            }
        });
    }

    /**
     * 根据google返回码取错误提示
     *
     * @param errorCode google返回码
     * @return 错误提示
     */
    private String buildGoogleErrorMsg(int errorCode) {
        // Codes 2 to 7 are replaced by the localized strings googleError_2 to googleError_7; any
        // other code keeps this default, so code 9 gives "Unknown Error. {code：9}".
        String errorMsg = "Unknown Error. {code：" + errorCode + "}";
        switch (errorCode) {
            case 2:
                errorMsg = LocaleStrings.get("googleError_2");
                break;
            case 3:
                errorMsg = LocaleStrings.get("googleError_3");
                break;
            case 4:
                errorMsg = LocaleStrings.get("googleError_4");
                break;
            case 5:
                errorMsg = LocaleStrings.get("googleError_5");
                break;
            case 6:
                errorMsg = LocaleStrings.get("googleError_6");
                break;
            case 7:
                errorMsg = LocaleStrings.get("googleError_7");
                break;
            default:
                break;
        }
        return errorMsg;
    }

    /**
     * 支付金额列表页面
     *
     * @param paymentType
     * @param toPageId
     */
    protected void startPaymentAmtListPage(PaymentType paymentType, int toPageId) {
        // Adds pay_type to the page's own data bundle and passes the current pageId as the origin
        // of the new page.
        Bundle bundle = getData();

        bundle.putString("pay_type", paymentType.getName());
        startPage(toPageId, bundle, pageId);
    }

    /**
     * 启动paymentwall支付
     */
    private void startPaymentWall() {
        // Reached only from orderCreateHandler after PAYMENT_WALL_ORDER_CREATE_SUCCESS, so
        // wapOrderResponse holds the created order here.
        Bundle bundle = getData();
        bundle.putString("order_time", wapOrderResponse.getRsp_data().getOrder_time());
        String payTitleUniqueId = "";
        // Chooses the localized title key for the selected method; a type with no case here logs
        // error 6065 and the page still opens.
        switch (selectedType) {
            case PAYTM_WALLET:
                payTitleUniqueId = "menuPayTMTxt";
                break;
            case CREDIT_CARD:
                payTitleUniqueId = "menuCreditCardPayTxt";
                break;
            case NINEGAMETEST:
                payTitleUniqueId = "menuBrivoViaTestPayTxt";
                break;
            case DEBIT_CARD:
                payTitleUniqueId = "menuDebitCardTxt";
                break;
            case NET_BANK:
                payTitleUniqueId = "menuNetBankTxt";
                break;
            case ONE_CARD:
                payTitleUniqueId = "menuOneCardTxt";
                break;
            case CASH_U:
                payTitleUniqueId = "menuCashUTxt";
                break;
            case UNIPIN_EXPRESS:
                payTitleUniqueId = "menuUnipinExpress";
                break;
            case CARRIER_BILLING:
                payTitleUniqueId = "menuCarrierBilling";
                break;
            case TELKOMSEL_VOUCHER:
                payTitleUniqueId = "menuTelkomselVoucher";
                break;
            case XL_VOUCHER:
                payTitleUniqueId = "menuXLVoucher";
                break;
            case MOL:
                payTitleUniqueId = "menuMOL";
                break;
            case CODA_SEVEN:
                payTitleUniqueId = "menuCodaSeven";
                break;
		   case MY_CARD:
		   	    payTitleUniqueId = "menuMyCardPayTxt";
		        break;
            case ATM:
                payTitleUniqueId = "menuATM";
                break;
            case UPI:
                payTitleUniqueId = "menuUPI";
                break;
            default:
                Logs.e(TAG, "Invalid payment type : " + selectedType.toString(), 6065);
        }
        bundle.putString("pay_title", LocaleStrings.get(payTitleUniqueId));
        bundle.putString("pay_url", wapOrderResponse.getRsp_data().getPay_url());
        bundle.putString("trade_id", wapOrderResponse.getRsp_data().getTrade_id());
        // ext_info falls back to "" when no product was parsed or the product has no extInfo.
        bundle.putString("ext_info", info == null || info.getExtInfo() == null ? "" : info.getExtInfo());

        // Opens page 10009 with the order time, title, pay URL, trade id and extra info gathered
        // above.
        startPage(10009, bundle, pageId);
    }

    /**
     * 创建Payment-wall订单
     *
     * @param type 支付类型
     */
    protected void createPaymentWallOrder(final PaymentType type) {
        Logs.a(TAG, "place_order", "rs=start&pt=" + type.getName());
        // Captured before the request starts, so the duration logged on success covers the whole
        // order call.
        final long startPlaceOrder = System.currentTimeMillis();
        // Each handled case of orderCreateHandler dismisses this progress dialog.
        showProgressDialog();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                Bundle data = getData();

                if (data != null) {
                    String payInfo = data.getString("pay_info");
                    // WapOrderCreator.createOrder runs on the TaskExecutor thread; its result is
                    // kept in the field so the later handler steps can read the order.
                    wapOrderResponse = WapOrderCreator.createOrder(type, payInfo);
                    final long duration = System.currentTimeMillis() - startPlaceOrder;
                    /**
                     * 创建订单失败
                     */
                    if (wapOrderResponse == null) {
                        // A null response counts as a network or unknown failure and is reported
                        // with the key "orderCreatintgFailTips" rather than a server code.
                        Message m = new Message();
                        m.what = ORDER_CREATE_FAIL;
                        m.obj = "orderCreatintgFailTips";
                        orderCreateHandler.sendMessage(m);
                        try {
                            Logs.a(TAG, "place_order", "pt=" + type.getName() + "&rs=fail&desc=Network Error Or Other Unknow Reason");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!wapOrderResponse.getStatus().equalsIgnoreCase("ok")) {
                        // Any status other than "ok" (compared ignoring case) sends the server's
                        // error code to ORDER_CREATE_FAIL.
                        Message m = new Message();
                        m.what = ORDER_CREATE_FAIL;
                        m.obj = wapOrderResponse.getErrorCode();
                        orderCreateHandler.sendMessage(m);
                        try {
                            String errorMsg = UIUtil.getMsgByErrorCode(wapOrderResponse.getErrorCode(), selectedType, info);
                            Logs.a(TAG, "place_order", "pt=" + type.getName() + "&rs=fail&desc=" + errorMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // pay_url is URL-encoded so it fits in the key=value log string; the
                            // try keeps an encoding or null error from stopping the dispatch
                            // below.
                            Logs.a(TAG, "place_order", "pt=" + type.getName() + "&rs=succ&duration=" + duration + "&pay_url="
                                    + URLEncoder.encode(wapOrderResponse.getRsp_data().getPay_url(), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This list matches the wallet-style cases in mABSCallBack; a type that is
                        // in neither list and is not GOOGLEWALLET gets no follow-up message.
                        if (type == PaymentType.CREDIT_CARD || type == PaymentType.NINEGAMETEST
                                || type == PaymentType.PAYTM_WALLET || type == PaymentType.ONE_CARD
                                || type == PaymentType.CASH_U || type == PaymentType.DEBIT_CARD
                                || type == PaymentType.NET_BANK || type == PaymentType.UNIPIN_EXPRESS
                                || type == PaymentType.TELKOMSEL_VOUCHER || type == PaymentType.XL_VOUCHER
								|| type == PaymentType.ATM || type == PaymentType.CODA_SEVEN
								|| type == PaymentType.MOL || type == PaymentType.CARRIER_BILLING
								|| type == PaymentType.UPI || type == PaymentType.MY_CARD) {
                            orderCreateHandler.sendEmptyMessage(PAYMENT_WALL_ORDER_CREATE_SUCCESS);

                        } else if (type == PaymentType.GOOGLEWALLET) {
                            /**
                             * 创建google订单成功，保存数据库
                             */

                            addGoogleOrderToDB(wapOrderResponse.getRsp_data().getTrade_id(), "");
                            // The trade id is first queued for saving with an empty ext info, and
                            // then the handler is told to start Google billing.
                            orderCreateHandler.sendEmptyMessage(APP_BILLING_ORDER_CREATE_SUCCESS);
                            DebugLog.log("googlePay", "createGoogleWalletOrder", "创建订单成功");
                        }
                    }
                }
            }
        });

    }

    /**
     * 将订单数据保存到数据库
     *
     * @param tradeId
     * @param extInfo
     */
    private void addGoogleOrderToDB(final String tradeId, final String extInfo) {
        // The save runs as its own TaskExecutor task, and an empty or null trade id is skipped
        // without saving anything.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(tradeId)) {
                    return;
                }

                GoogleOrderStore.saveExtInfo(tradeId, extInfo);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the page clears the SMS retry count and the startPay guard, so a new
        // method can be selected.
        registReceiver = true;
        SMSRetryTime = 0;
        startPay = 0;
    }

    /**
     * 询问用户是否取消支付，否则重试google支付
     */
    protected void showRetryDialog() {
        // The dialog is built only once; Yes abandons the payment and exits, No retries Google
        // billing.
        if (retryDialog == null) {

            retryDialog = new AlertTipDialog.Builder(baseContext).setWidth(screenWidth)
                    .setMessage(getStringResource("cancelPaymentTxt")).setOkText(getStringResource("txtYes"))
                    .setCancelText(getStringResource("txtNo")).setOkCallback(new ABSCallBack() {

                        @Override
                        public void call(Object... args) {
                            if (retryDialog != null && retryDialog.isShowing()) {
                                retryDialog.dismiss();
                            }
                            // This hook runs before the failure notice and exit; the base version
                            // does nothing.
                            onRetryDialogCancelled();
                            // 通知接入端支付流程失败
                            ShareVars.notifyOrderFail(wapOrderResponse.getRsp_data().getTrade_id());

                            exitSDK(false);
                            Logs.w(TAG, "User Quit GoogleWallet");
                        }
                    }).setCancelCallback(new ABSCallBack() {

                        @Override
                        public void call(Object... args) {
                            if (retryDialog != null && retryDialog.isShowing()) {
                                retryDialog.dismiss();
                            }

                            Logs.w(TAG, "User Retry On GoogleWallet");
                            // A retry reuses the existing wapOrderResponse and trade id, so no new
                            // server order is created.
                            startPayInAppBilling();

                        }
                    }).build();
        }

        if (!retryDialog.isShowing()) {
            // Made non-cancelable so the user has to choose Yes or No.
            retryDialog.setCancelable(false);
            retryDialog.show();
        }
    }

    protected void onRetryDialogCancelled() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop and onDestroy also clear startPay, so leaving the page releases the order guard.
        startPay = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startPay = 0;
    }

    @Override
    public boolean onBackPressed() {

        // Returns true for every back press.
        return true;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initData(Context context) {

    }

    public static PaymentType getSelectedType() {
        return selectedType;
    }

    protected void setPayInfo(String payInfo) {
        try {

            // optString returns "" and optInt returns 0 for missing keys, so a payInfo without
            // prd_type gives type 0 and a "subs" purchase. Invalid JSON throws before info is
            // replaced, which leaves info unchanged.
            JSONObject jsonObject = new JSONObject(payInfo);
            info = new Product();
            info.setId(jsonObject.optString("prd_id"));
            info.setCurrencyId(jsonObject.optString("currency"));
            info.setPrice(jsonObject.optString("order_amt"));
            info.setType(jsonObject.optInt("prd_type"));
            info.setExtInfo(jsonObject.optString("ext_info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
