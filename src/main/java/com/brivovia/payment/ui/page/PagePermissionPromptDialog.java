/*
 * Explains a denied permission in a dialog whose single button opens the app's system settings
 * page. The message is chosen from localized strings by permission: phone state has its own text,
 * and otherwise a template is filled with the SMS or phone permission name. The singleton keeps
 * the last dialog so the button callback can close it.
 */
package com.brivovia.payment.ui.page;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.AlertTipDialog;
import com.brivovia.payment.lib.locale.LocaleStrings;

/**
 * 权限被拒绝时的说明框, 按钮打开应用的设置页
 */
public class PagePermissionPromptDialog {
    private static PagePermissionPromptDialog instance;
    private Dialog dialog;

    public static synchronized PagePermissionPromptDialog getInstance() {
        if (instance == null) {
            instance = new PagePermissionPromptDialog();
        }
        return instance;
    }

    /**
     * @param permissionName 被拒绝的权限, 如 android.permission.SEND_SMS
     */
    public void showPermissionPromptDialog(String permissionName, final Activity activity, int screenWidth) {
        String message;
        if (Manifest.permission.READ_PHONE_STATE.equals(permissionName)) {
            message = LocaleStrings.get("readPhoneStatePromptTips");
        } else {
            // Any permission other than SEND_SMS or READ_PHONE_STATE gets the phone wording.
            String name = Manifest.permission.SEND_SMS.equals(permissionName)
                    ? LocaleStrings.get("permissionSMS") : LocaleStrings.get("permissionPhone");
            // The name is passed twice so the template can use it in two places. If the template
            // has fewer placeholders, String.format ignores the extra argument.
            message = String.format(LocaleStrings.get("permissionPromptTips"), name, name);
        }
        AlertTipDialog.Builder builder = new AlertTipDialog.Builder(activity, LocaleStrings.get("permissionPromptTitle"),
                message, LocaleStrings.get("permissionPromptSettingTxt"), screenWidth, new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Settings opens in its own task rather than on this activity's back
                        // stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
        builder.setTitleVisible(true);
        // The field is set before the dialog is shown, so the button callback, which runs later,
        // sees this dialog.
        dialog = builder.build();
        dialog.show();
    }
}
