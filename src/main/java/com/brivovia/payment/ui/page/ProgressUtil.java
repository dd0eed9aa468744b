/*
 * Shows a modal progress dialog whose content is the common_progress_dialog layout with the given
 * text, sized from the screen width, and returns it for the caller to dismiss.
 */
package com.brivovia.payment.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.plugin.PluginContextFacade;

/**
 * 进度框, 布局 common_progress_dialog
 */
public class ProgressUtil {

    /**
     * 展示进度框
     *
     * @param context     Activity
     * @param text        提示文字
     * @param screenWidth 屏幕短边宽度
     * @param cancelable  是否可以用返回键取消
     */
    public ProgressDialog show(Context context, String text, int screenWidth, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before setContentView because the dialog lays out its own content when first
        // shown, which would replace a view set earlier.
        dialog.show();
        View content = PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.common_progress_dialog, null, false);
        TextView tvContent = (TextView) content.findViewById(R.id.tv_content);
        tvContent.setText(text);
        // The width is 500 scaled by PageUtil.countIntByScreen against the screen width; the
        // height wraps the text.
        dialog.setContentView(content, new LinearLayout.LayoutParams(PageUtil.countIntByScreen(500, screenWidth),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }
}
