/*
 * Builds an alert dialog from an inflated layout resource and lets callers change its message
 * after creation. Builder collects texts, callbacks, visibility flags and gravities. build()
 * inflates the layout through PluginContextFacade, wires the confirm button, the optional close
 * icon and the optional cancel button, and sizes the content to the stored width minus two 40 dip
 * margins. build() also stores the message TextView in a static field, so the static
 * setContentTips methods change the text of whichever dialog was built last and do nothing before
 * the first build.
 */
package com.brivovia.payment.lib.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.plugin.PluginContextFacade;
import com.brivovia.payment.lib.util.DimenUtils;

public class AlertTipDialog extends Dialog {

    /**
     * Shared by every instance and overwritten on each build(), so it always refers to the message
     * view of the most recently built dialog, even after that dialog is dismissed.
     */
    private static TextView contentTipsView;

    public AlertTipDialog(Context context) {
        super(context);
    }

    public AlertTipDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Replaces the message of the last built dialog, and is ignored when no dialog has been built
     * yet.
     */
    public static void setContentTips(String contentTips) {
        if (contentTipsView != null) {
            contentTipsView.setText(contentTips);
        }
    }

    /**
     * Same as the String overload, but passes a Spanned so any styling spans in the text are kept
     * by the TextView.
     */
    public static void setContentTips(Spanned contentTips) {
        if (contentTipsView != null) {
            contentTipsView.setText(contentTips);
        }
    }

    /**
     * Holds settings until build() reads them, so setters called after build() do not change a
     * dialog that already exists.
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
        private boolean closeBtnVisible = false;
        private boolean titleVisible = false;
        private boolean dividerVisible = false;
        /**
         * Pixel width from the long constructor or setWidth; build() subtracts the side margins
         * from it to get the content width.
         */
        private int width;
        /**
         * Applied to the title only when titleVisible is true; the default of 0 is passed straight
         * to setGravity.
         */
        private int titleGravity = 0;
        private int contentGravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Convenience constructor for the one-button case: cancel text stays unset and the close
         * icon stays hidden, so build() shows only the confirm button.
         */
        public Builder(Context context, String titleTxt, String message, String okText, int width, Callback okCallback) {
            this.context = context;
            this.title = titleTxt;
            this.message = message;
            this.okText = okText;
            this.width = width;
            this.okCallback = okCallback;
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

        public Builder setWidth(int screenWidth) {
            this.width = screenWidth;
            return this;
        }

        public Builder setOkCallback(Callback okCallback) {
            this.okCallback = okCallback;
            return this;
        }

        /**
         * Returns void, unlike most setters, so it cannot be chained and must be called as its own
         * statement before build().
         */
        public void setCloseBtnVisible(boolean needCloseBtn) {
            closeBtnVisible = needCloseBtn;
        }

        public Builder setCloseCallback(Callback closeCallback) {
            this.closeCallback = closeCallback;
            return this;
        }

        /**
         * When false, build() neither sets the title text nor applies its gravity, so the title
         * view keeps whatever the layout defines.
         */
        public void setTitleVisible(boolean showTitleTxt) {
            titleVisible = showTitleTxt;
        }

        public void setDividerVisible(boolean dividerVisible) {
            this.dividerVisible = dividerVisible;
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
        public AlertTipDialog build() {
            // Theme_Dialog with no title bar and a transparent window background leaves the
            // inflated layout's own background as the visible frame; requestWindowFeature must run
            // before setContentView, or the platform rejects it.
            final AlertTipDialog dialog = new AlertTipDialog(context, android.R.style.Theme_Dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // For example, a width of 1080 with dip2px returning 120 gives a content width of 840
            // px.
            final int contentWidth = width - DimenUtils.dip2px(context, 40f) * 2;
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            // Inflated with a null parent, so the root's layout_ attributes are ignored and
            // rootLayoutParams supplies its size in setContentView.
            final LinearLayout root = (LinearLayout) PluginContextFacade.INSTANCE.getLayoutInflater().inflate(R.layout.common_alert_dialog, null, false);
            final TextView tvContentTips = (TextView) root.findViewById(R.id.tv_content_tips);
            // Published to the static field so setContentTips can later change this dialog's
            // message.
            contentTipsView = tvContentTips;
            final Button btnConfirm = (Button) root.findViewById(R.id.btn_confirm);
            tvContentTips.setText(message);
            tvContentTips.setGravity(contentGravity);
            btnConfirm.setText(okText);
            // The confirm button always gets a listener, and it passes this dialog to okCallback
            // with no null check, so okCallback must be set before the button is tapped.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okCallback.call(dialog);
                }
            });
            if (titleVisible) {
                final TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
                tvTitle.setText(title);
                tvTitle.setGravity(titleGravity);
            }
            // The close icon is hidden unless requested; its callback is optional and, unlike the
            // buttons, is called with no arguments.
            if (closeBtnVisible) {
                final ImageView ivClose = (ImageView) root.findViewById(R.id.iv_close);
                ivClose.setVisibility(View.VISIBLE);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != closeCallback) {
                            closeCallback.call();
                        }
                    }
                });
            }
            // The cancel button and its divider appear only for a non-null, non-empty cancelText;
            // with "" the dialog keeps a single button even if a cancel callback is set.
            if (null != cancelText && !cancelText.isEmpty()) {
                final View viewDivider = root.findViewById(R.id.v_divider);
                final Button btnCancel = (Button) root.findViewById(R.id.btn_cancel);
                viewDivider.setVisibility(View.VISIBLE);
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
            // The root is laid out at the computed content width, with MATCH_PARENT height.
            dialog.setContentView(root, rootLayoutParams);
            return dialog;
        }
    }
}
