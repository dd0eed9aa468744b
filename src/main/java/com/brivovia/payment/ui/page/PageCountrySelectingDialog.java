/*
 * Shows a country picker before initialization. When the user confirms, the chosen code is set in
 * the shared variables, marked as selected and saved in the "Init" preferences. Then the dialog
 * closes, initialization starts with the application context, and the activity finishes. One
 * instance keeps the latest dialog so the callback can dismiss it.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.payment.core.control.InitController;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.DialogHelper;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

/**
 * 初始化前选择国家: 保存选择, 开始鉴权, 关闭页面
 */
public class PageCountrySelectingDialog {
    private static final String TAG = "PageCountrySelecting";
    private static PageCountrySelectingDialog instance;
    private Dialog dialog;

    public static synchronized PageCountrySelectingDialog getInstance() {
        if (instance == null) {
            instance = new PageCountrySelectingDialog();
        }
        return instance;
    }

    public void showSelectCountryPage(final Activity activity, int screenWidth) {
        // Each call replaces the kept dialog. The callback reads the field when it runs, so it
        // dismisses whichever dialog was created last.
        dialog = DialogHelper.countryPickerDialog(activity, screenWidth,
                LocaleStrings.get("selectCountryDialogTitle"),
                LocaleStrings.get("selectCountryDialogTips"),
                LocaleStrings.get("selectCountryDialogOkTxt"), new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        // args[0] is taken as the country code; String.valueOf turns a null into
                        // the text "null".
                        String code = String.valueOf(args[0]);
                        Logs.a(TAG, "select_country", "cc=" + code);
                        IShareVarsOperater.setCountryVars(code);
                        IShareVarsOperater.setCountrySelected();
                        SharedPreferences.Editor editor = activity.getSharedPreferences("Init", Context.MODE_PRIVATE).edit();
                        editor.putString("countryCode", code);
                        editor.putBoolean("hadSetCountryCode", true);
                        // apply writes to disk asynchronously, but the in-memory values are
                        // visible at once, before init runs.
                        editor.apply();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The application context is passed because the activity is finished on
                        // the next line.
                        InitController.init(activity.getApplicationContext());
                        activity.finish();
                    }
                });
        dialog.show();
    }
}
