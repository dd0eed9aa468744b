/*
 * Shows a one-button alert when payment is refused, with one message for no available payment
 * method and another for a device without Google payment support. getInstance lazily creates one
 * shared instance under a lock; the instance holds no fields, so every show call builds a fresh
 * AlertTipDialog. Pressing OK dismisses the dialog and, when finishActivity is true, finishes the
 * given activity.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.AlertTipDialog;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;

/**
 * 拒绝支付的提示框: 无可用支付方式 / 设备不支持谷歌支付
 */
public class PaymentFailDialog {
    private static final String TAG = "PaymentFailDialog";
    private static PaymentFailDialog instance;

    public static synchronized PaymentFailDialog getInstance() {
        if (instance == null) {
            instance = new PaymentFailDialog();
        }
        return instance;
    }

    /**
     * 无可用支付方式
     *
     * @param finishActivity 点击确定后是否关闭该Activity(SDK自己的页面为true, 游戏的页面为false)
     */
    public Dialog showPaymentUnAvailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
        return show(activity, tag, screenWidth, LocaleStrings.get("paymentUnavailableTxt"), finishActivity);
    }

    /**
     * 设备不支持谷歌支付, 在SDK页面上展示, 确定后关闭页面
     */
    public Dialog showGoogleUnavailableDialog(Activity activity, String tag, int screenWidth) {
        // Defaults finishActivity to true, so OK closes the page.
        return showGoogleUnavailableDialog(activity, tag, screenWidth, true);
    }

    public Dialog showGoogleUnavailableDialog(Activity activity, String tag, int screenWidth, boolean finishActivity) {
        return show(activity, tag, screenWidth, LocaleStrings.get("paymentNoCompletedTxt"), finishActivity);
    }

    private Dialog show(final Activity activity, final String tag, int screenWidth, String message, final boolean finishActivity) {
        Logs.d(TAG, "show fail dialog from " + tag + ": " + message);
        // A one-element array lets the OK callback, created before build returns, reach the dialog
        // it belongs to.
        final AlertTipDialog[] holder = new AlertTipDialog[1];
        holder[0] = new AlertTipDialog.Builder(activity, LocaleStrings.get("tips"), message,
                LocaleStrings.get("OkBtnTxt"), screenWidth, new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        // Dismisses only when the dialog still exists and is showing.
                        if (holder[0] != null && holder[0].isShowing()) {
                            holder[0].dismiss();
                        }
                        // Finishing is optional so the dialog can also sit on an activity that
                        // should stay open.
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                }).build();
        holder[0].show();
        return holder[0];
    }
}
