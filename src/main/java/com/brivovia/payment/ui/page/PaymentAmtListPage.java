/*
 * Builds the amount-selection page: a grid of preset amounts from the payment type's type_rule, an
 * optional free-entry field and a buy button. Tapping a preset or typing an amount stores it in
 * mPrice and recolors the presets; the buy button checks that an amount exists and lies within the
 * rule's min and max, writes it into info and into the pay_info JSON, then calls
 * onAmountConfirmed. For SMS that creates an operator order inside a TaskExecutor task and, back
 * on the page's thread through smsOrderHandler, opens page 10005 with the order fields; other
 * types go to createPaymentWallOrder. Sizes, text size and column count come from
 * PaymentAmtListPage.json, parsed once per instance.
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.api.OperatorOrderCreator;
import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.biz.entity.OperatorOrderResponse;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.dialog.DialogHelper;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PaymentAmtListPageConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 金额列表页(页面 10004, 短信), 也是网页支付金额页 PaymentWallPayPage(10006) 的父类:
 * 列出支付方式 type_rule 中的金额, 可输入金额, 购买按钮
 */
public class PaymentAmtListPage extends CommonPayPage {
    private static final String TAG = "PaymentAmtListPage";
    /**
     * Background of an unselected preset; COLOR_SELECTED marks the chosen one.
     */
    private static final int COLOR_NORMAL = 0xFFF2F2F2;
    private static final int COLOR_SELECTED = 0xFFFFB74D;

    /**
     * Parsed lazily in initLayout; a value already set, e.g. by a subclass, is kept.
     */
    protected PaymentAmtListPageConfig _config;
    protected View mBuyBtn;
    /**
     * Chosen amount as text; null until a preset is tapped or text is typed, and reset on each
     * layout.
     */
    protected String mPrice;
    protected PaymentType mPaymentType;
    private EditText mAmountInput;
    /**
     * Every preset view created, so selectAmount can recolor them all on each choice.
     */
    private final List<TextView> mAmountViews = new ArrayList<TextView>();
    private Dialog tipsDialog;

    public PaymentAmtListPage() {
        BASE_TAG = TAG;
        pageId = 10004;
    }

    @Override
    protected View initLayout(Context context) {
        if (_config == null) {
            _config = PaymentAmtListPageConfig.parse(BaseWidgetCtrl.readConfigJson("PaymentAmtListPage.json"));
        }
        setPayInfo(getData().getString("pay_info"));
        // If PayMainPage has not yet attached the auth group to this enum constant, it is looked
        // up here so getTypeRule can find the rule.
        mPaymentType = PaymentType.stringToValue(getData().getString("pay_type"));
        if (mPaymentType.getType() == null) {
            mPaymentType.setType(PayMainPage.findPayType(mPaymentType));
        }
        // Cleared so a rebuilt layout starts with no amount chosen.
        mPrice = null;

        LinearLayout pageRoot = new LinearLayout(context);
        pageRoot.setOrientation(LinearLayout.VERTICAL);
        int padding = PageUtil.countIntByScreen(20, screenWidth);
        pageRoot.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(LocaleStrings.get("chooseAmountTitle"));
        title.setTextColor(Color.DKGRAY);
        title.setTextSize(_config.textSize);
        pageRoot.addView(title);

        LinearLayout row = null;
        List<String> amounts = getAmounts();
        for (int i = 0; i < amounts.size(); i++) {
            // A new row opens every _config.columns items; with 3 columns, items 0, 3 and 6 each
            // start a row.
            if (i % _config.columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                pageRoot.addView(row);
            }
            row.addView(createAmountItem(context, amounts.get(i)));
        }
        // 最后一行补齐空位, 保持宽度一致
        if (row != null) {
            // Pads the last row with weighted blanks: 7 amounts in 3 columns leave 1, so i runs 1
            // and 2 and adds two spacers; when the count divides evenly i starts at 0 and nothing
            // is added.
            for (int i = amounts.size() % _config.columns; i > 0 && i < _config.columns; i++) {
                View space = new View(context);
                // Width 0 and weight 1 match the amount items, so each spacer takes the same share
                // as a preset.
                space.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                row.addView(space);
            }
        }

        if (_config.withInput) {
            mAmountInput = new EditText(context);
            mAmountInput.setHint(LocaleStrings.get("amountInputTitleTxt"));
            // Number keyboard that also allows a decimal point.
            mAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typed text becomes the amount with no preset highlighted; an empty field
                    // counts only while focused, and a preset click calls selectAmount itself
                    // after clearing the field, so its own choice is what remains.
                    if (mAmountInput.hasFocus() || s.length() > 0) {
                        selectAmount(s.toString().trim(), null);
                    }
                }
            });
            pageRoot.addView(mAmountInput);
        }
        pageRoot.addView(getBottomPart(context));
        return pageRoot;
    }

    /**
     * 当前支付方式的金额列表, 没有规则时为空
     */
    protected List<String> getAmounts() {
        AuthResponse.ResponseBody.TypeRule rule = getTypeRule();
        if (rule != null && rule.getAmt_list() != null) {
            return rule.getAmt_list();
        }
        // A new empty list lets callers loop without a null check and gives a grid with no
        // presets.
        return new ArrayList<String>();
    }

    protected AuthResponse.ResponseBody.TypeRule getTypeRule() {
        // Null when the type, its auth group or the group's rule map is missing; the map is keyed
        // by the payment type's name.
        if (mPaymentType == null || mPaymentType.getType() == null || mPaymentType.getType().getType_rule() == null) {
            return null;
        }
        return mPaymentType.getType().getType_rule().get(mPaymentType.getName());
    }

    private View createAmountItem(Context context, final String amount) {
        final TextView item = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                PageUtil.countIntByScreen(_config.itemHeight, screenWidth), 1);
        int margin = PageUtil.countIntByScreen(6, screenWidth);
        params.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        // The currency id is appended only when known, so the label reads the amount, a space and
        // the currency.
        item.setText(amount + (info != null && info.getCurrencyId() != null ? " " + info.getCurrencyId() : ""));
        item.setTextColor(Color.BLACK);
        item.setTextSize(_config.textSize);
        item.setBackgroundDrawable(new ColorDrawable(COLOR_NORMAL));
        item.setTag(amount);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAmountInput != null) {
                    // Clears any typed amount so the tapped preset is the only choice.
                    mAmountInput.setText("");
                    mAmountInput.clearFocus();
                }
                selectAmount(amount, item);
            }
        });
        mAmountViews.add(item);
        return item;
    }

    private void selectAmount(String amount, TextView selected) {
        mPrice = amount;
        for (TextView view : mAmountViews) {
            // A null selected view, as sent from typing, leaves every preset in the normal color.
            view.setBackgroundDrawable(new ColorDrawable(view == selected ? COLOR_SELECTED : COLOR_NORMAL));
        }
    }

    /**
     * 底部的购买按钮; 子类替换按钮的点击处理
     */
    public LinearLayout getBottomPart(Context context) {
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        Button buyBtn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PageUtil.countIntByScreen(_config.buyBtnHeight, screenWidth));
        params.setMargins(0, PageUtil.countIntByScreen(20, screenWidth), 0, 0);
        buyBtn.setLayoutParams(params);
        buyBtn.setText(LocaleStrings.get("buyBtnTxt"));
        buyBtn.setTextColor(Color.WHITE);
        buyBtn.setBackgroundDrawable(new ColorDrawable(0xFFF57C00));
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d(TAG, "buy click, price=" + mPrice);
                // An unset or empty amount asks the user to pick one; an amount outside the rule
                // range, or not a number, shows the invalid-amount tip.
                if (mPrice == null || mPrice.length() == 0) {
                    showSelectPriceDialog();
                } else if (!isPriceInRange(mPrice)) {
                    showMoneyInvalidDialog();
                } else {
                    // The price goes into both info and the pay_info JSON kept in the page data,
                    // so later order creation reads the chosen amount.
                    info.setPrice(mPrice);
                    getData().putString("pay_info", withPrice(getData().getString("pay_info"), mPrice));
                    onAmountConfirmed();
                }
            }
        });
        mBuyBtn = buyBtn;
        bottom.addView(buyBtn);
        return bottom;
    }

    /**
     * 金额已确认: 按所选金额下单
     */
    protected void onAmountConfirmed() {
        // SMS uses the operator order here; every other type goes through createPaymentWallOrder.
        if (mPaymentType == PaymentType.SMS) {
            createOperatorOrder();
        } else {
            createPaymentWallOrder(mPaymentType);
        }
    }

    /**
     * 短信: 运营商下单, 成功后进入短信发送页(10005)
     */
    private void createOperatorOrder() {
        showProgressDialog();
        // Read before the task starts; it already holds the chosen order_amt written by withPrice.
        final String payInfo = getData().getString("pay_info");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The order request runs inside the TaskExecutor task; its result is handled on
                // smsOrderHandler's thread.
                final OperatorOrderResponse response = OperatorOrderCreator.createOrder(PaymentType.SMS, payInfo);
                smsOrderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialogSafety();
                        // A null response, or a status other than "ok" ignoring case, shows the
                        // failure dialog; a null response uses orderCreatintgFailTips as the code.
                        if (response == null || !"ok".equalsIgnoreCase(response.getStatus())) {
                            String code = response == null ? "orderCreatintgFailTips" : response.getErrorCode();
                            showOrderCreateFailDialog(UIUtil.getMsgByErrorCode(code, mPaymentType, info));
                            return;
                        }
                        // The order fields are added to this page's own Bundle, which is then
                        // handed to page 10005.
                        Bundle bundle = getData();
                        bundle.putString("trade_id", response.getRsp_data().getTrade_id());
                        bundle.putString("order_time", response.getRsp_data().getOrder_time());
                        bundle.putString("order_amt", response.getRsp_data().getOrder_amt());
                        bundle.putString("sms_cmd", response.getRsp_data().getSms_cmd());
                        bundle.putString("sms_port", response.getRsp_data().getSms_port());
                        // ext_info falls back to an empty string when info or its ext info is
                        // missing.
                        bundle.putString("ext_info", info == null || info.getExtInfo() == null ? "" : info.getExtInfo());
                        startPage(10005, bundle, pageId);
                    }
                });
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread constructing the
     * page, which is where smsOrderHandler posts land, so the page must be created on a thread
     * with a Looper.
     */
    private final Handler smsOrderHandler = new Handler();

    /**
     * 金额在 type_rule 的 min..max 之间(含边界); 没有规则或规则不完整时不限制
     */
    protected boolean isPriceInRange(String price) {
        try {
            AuthResponse.ResponseBody.TypeRule rule = getTypeRule();
            // Double.valueOf throws on non-numeric text, and the catch below treats that as out of
            // range.
            double value = Double.valueOf(price);
            // Bounds are inclusive: with min 10 and max 500, both 10 and 500 pass while 500.01
            // fails; a missing bound is not checked.
            if (rule != null && rule.getMax_value() != null && value > Double.valueOf(rule.getMax_value())) {
                return false;
            }
            if (rule != null && rule.getMin_value() != null && value < Double.valueOf(rule.getMin_value())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * pay_info 中的 order_amt 换成所选金额
     */
    protected static String withPrice(String payInfo, String price) {
        try {
            // Any parse failure returns pay_info unchanged, so the order keeps its previous
            // amount.
            JSONObject json = new JSONObject(payInfo);
            json.put("order_amt", price);
            return json.toString();
        } catch (Exception e) {
            return payInfo;
        }
    }

    protected void showSelectPriceDialog() {
        showTipsDialog("amountSelectTips");
    }

    protected void showMoneyInvalidDialog() {
        showTipsDialog("moneyInvalidTips");
    }

    private void showTipsDialog(String key) {
        // Kept in a field so the OK callback can dismiss it; each call replaces the previous
        // reference.
        tipsDialog = DialogHelper.singleButtonDialog(baseContext, screenWidth, LocaleStrings.get("tips"),
                LocaleStrings.get(key), LocaleStrings.get("OkBtnTxt"), false, new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        if (tipsDialog != null && tipsDialog.isShowing()) {
                            tipsDialog.dismiss();
                        }
                    }
                });
        tipsDialog.show();
    }

    @Override
    protected void setTitleText(TextView titleBarTxt) {
        // The title is the localized name of the pay_type from the page data, using PayMainPage's
        // key table.
        titleBarTxt.setText(LocaleStrings.get(PayMainPage.getMenuTextKey(
                PaymentType.stringToValue(getData().getString("pay_type")))));
    }

    /**
     * 返回上一页(支付方式列表)
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Context context) {
    }
}
