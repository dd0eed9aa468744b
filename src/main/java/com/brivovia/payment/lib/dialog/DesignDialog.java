/*
 * Builds a dialog from its own inflated layout resource, with a confirm button, an optional title
 * and an optional cancel button. Builder stores the texts and callbacks, and build() reads the
 * screen width from the context, so that context must be an Activity. build() then sizes the
 * content to that width minus two 40 dip margins and attaches the click handlers. Unlike the alert
 * builder, it keeps no static reference to the dialog it creates.
 */
package com.brivovia.payment.lib.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.plugin.PluginContextFacade;
import com.brivovia.payment.lib.util.DimenUtils;

public class DesignDialog extends Dialog {


    public DesignDialog(Context context) {
        super(context);
    }

    public DesignDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects settings for a dialog; each build() call creates a new DesignDialog from the values
     * current at that moment.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String okText;
        private String cancelText;
        private Callback okCallback;
        private Callback cancelCallback;
        private Callback closeCallback;
        private boolean showTitleSeparator = false;
        private int titleGravity = 0;
        private int contentGravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessageRes(int messageResId) {
            this.message = (String) context.getText(messageResId);
            return this;
        }

        /**
         * set the dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * set the dialog title from resource
         */
        public Builder setTitleRes(int titleResId) {
            this.title = (String) context.getText(titleResId);
            return this;
        }

        public Builder setCancelText(String cancelBtnText) {
            this.cancelText = cancelBtnText;
            return this;
        }

        public Builder setCancelCallback(Callback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }


        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public Builder setOkCallback(Callback okCallback) {
            this.okCallback = okCallback;
            return this;
        }

        public Builder setCloseCallback(Callback closeCallback) {
            this.closeCallback = closeCallback;
            return this;
        }

        /**
         * Returns void, so unlike the text and callback setters it cannot be chained.
         */
        public void setShowTitleSeparator(boolean showTitleSeparator) {
            this.showTitleSeparator = showTitleSeparator;
        }

        public void setTitleGravity(int titleTxtGravity) {
            this.titleGravity = titleTxtGravity;
        }

        public void setContentGravity(int contentTipsGravity) {
            this.contentGravity = contentTipsGravity;
        }

        /**
         * Create the custom dialog
         */
        @TargetApi(9)
        public DesignDialog build() {
            // The window setup matches the alert builder: no title bar, no dismissal on an outside
            // touch, and a transparent background behind the inflated layout. The feature request
            // comes before setContentView, as the platform requires.
            final DesignDialog dialog = new DesignDialog(context, android.R.style.Theme_Dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Reads the display width in pixels through an Activity cast, so a context that is not
            // an Activity throws ClassCastException here.
            final int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            // Subtracts twice dip2px(context, 40f) from the screen width. If that returns 120 on
            // a 1080 px screen, the content is 840 px wide.
            final int contentWidth = screenWidth - DimenUtils.dip2px(context, 40f) * 2;
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            final LinearLayout root = (LinearLayout) PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.common_design_dialog, null, false);
            final TextView tvContentTips = (TextView) root.findViewById(R.id.tv_content_tips);
            final Button btnConfirm = (Button) root.findViewById(R.id.btn_confirm);
            tvContentTips.setText(message);
            btnConfirm.setText(okText);
            // okCallback receives this dialog and is called without a null check, so it must be
            // set before the button is tapped.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okCallback.call(dialog);
                }
            });
            // The title text is written only when title is non-null and non-empty; otherwise the
            // layout's own title text stays.
            if (!TextUtils.isEmpty(this.title)) {
                final TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
                tvTitle.setText(title);
            }
            // The cancel button is shown only for a non-empty cancelText; its callback is optional
            // and also receives the dialog.
            if (null != cancelText && !cancelText.isEmpty()) {
                final Button btnCancel = (Button) root.findViewById(R.id.btn_cancel);
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(cancelText);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != cancelCallback) {
                            cancelCallback.call(dialog);
                        }
                    }
                });
            }
            // Same sizing as the alert builder: the computed content width, with MATCH_PARENT
            // height.
            dialog.setContentView(root, rootLayoutParams);
            return dialog;
        }
    }


}
