/*
 * Adds a line giving the amount and currency to pay, stacked above the header that PayMainPage
 * builds.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.locale.LocaleStrings;

/**
 * 快捷支付页(show_type 0, 页面 10002): 先说明将支付的金额与商品, 再列出支付方式
 */
public class QuickPayPage extends PayMainPage {

    public QuickPayPage() {
        BASE_TAG = "QuickPayPage";
        pageId = 10002;
    }

    @Override
    protected View getHeader(Context context) {
        // Without the order info there is no header at all, not even the parent's.
        if (info == null) {
            return null;
        }
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        TextView tvAmount = new TextView(context);
        // E.g. price 4.99 and currency USD give quickDialogTips1 + " 4.99 USD " +
        // quickDialogTips2.
        tvAmount.setText(LocaleStrings.get("quickDialogTips1") + " " + info.getPrice() + " " + info.getCurrencyId()
                + " " + LocaleStrings.get("quickDialogTips2"));
        tvAmount.setTextColor(Color.BLACK);
        tvAmount.setTextSize(16);
        header.addView(tvAmount);
        View product = super.getHeader(context);
        header.addView(product);
        return header;
    }
}
