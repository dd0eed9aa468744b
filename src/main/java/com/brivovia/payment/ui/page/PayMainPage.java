/*
 * Builds the payment-method list: initLayout applies pay_info from the page data when present,
 * adds an optional product line, then adds one tappable row per method code in the order the
 * shared auth response sorts them. Each code becomes a PaymentType, unrecognised codes are
 * skipped, and findPayType attaches the auth group that lists the method to the enum constant. A
 * tap records the type as selectedType and either opens the amount page 10006, for types with an
 * amount rule, or hands control to mABSCallBack. ShareVars.authResponse must already be filled
 * when the layout is built.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;

import java.util.List;

/**
 * 支付方式列表(主页面 10000): 按鉴权返回的 show_sort 顺序列出可用的支付方式
 */
public class PayMainPage extends CommonPayPage {
    private static final String TAG = "PayMainPage";

    public PayMainPage() {
        BASE_TAG = TAG;
        // Page id 10000 identifies this list to the inherited page logic.
        pageId = 10000;
    }

    @Override
    protected View initLayout(Context context) {
        if (getData() != null) {
            setPayInfo(getData().getString("pay_info"));
        }
        LinearLayout pageRoot = new LinearLayout(context);
        pageRoot.setOrientation(LinearLayout.VERTICAL);
        pageRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // 20 design units, i.e. 20 px on a 720 px short side and 30 px on 1080.
        int padding = PageUtil.countIntByScreen(20, screenWidth);
        pageRoot.setPadding(padding, padding, padding, padding);

        View header = getHeader(context);
        if (header != null) {
            pageRoot.addView(header);
        }

        // Codes arrive in display order; a null array leaves the page with only the optional
        // header.
        String[] sorted = ShareVars.authResponse.getRsp_data().getSortedPayMethods();
        if (sorted != null) {
            for (String code : sorted) {
                // Codes are trimmed before lookup, and any code stringToValue maps to NOT_SUPPORT
                // gets no row.
                final PaymentType type = PaymentType.stringToValue(code.trim());
                if (type == PaymentType.NOT_SUPPORT) {
                    continue;
                }
                // The auth group is stored on the shared enum constant, so later pages reading the
                // type's getType see it; it is null when no group lists the method.
                type.setType(findPayType(type));
                pageRoot.addView(createMethodItem(context, type));
            }
        }
        return pageRoot;
    }

    /**
     * 页面顶部的商品信息, 子类可替换
     */
    protected View getHeader(Context context) {
        // Without order info there is no product line, and initLayout adds nothing above the list.
        if (info == null) {
            return null;
        }
        TextView tvProduct = new TextView(context);
        // The two localized fragments wrap the product id, followed by the price and the currency
        // id.
        tvProduct.setText(LocaleStrings.get("quickDialogTips4") + info.getId() + LocaleStrings.get("quickDialogTips5")
                + "  " + info.getPrice() + " " + info.getCurrencyId());
        tvProduct.setTextColor(Color.DKGRAY);
        tvProduct.setTextSize(16);
        tvProduct.setPadding(0, 0, 0, PageUtil.countIntByScreen(15, screenWidth));
        return tvProduct;
    }

    private View createMethodItem(Context context, final PaymentType type) {
        TextView item = new TextView(context);
        // Rows fill the width and are 80 design units tall, 10 units apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PageUtil.countIntByScreen(80, screenWidth));
        params.setMargins(0, PageUtil.countIntByScreen(10, screenWidth), 0, 0);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setText(LocaleStrings.get(getMenuTextKey(type)));
        item.setTextColor(Color.BLACK);
        item.setTextSize(16);
        item.setTag(type);
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry; the empty state set matches everything, so listing it first would hide the
        // pressed color.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFFFD180));
        bg.addState(new int[]{}, new ColorDrawable(0xFFF2F2F2));
        item.setBackgroundDrawable(bg);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayMethodSelected(type);
            }
        });
        return item;
    }

    /**
     * 选中支付方式: 有金额规则的网页支付方式先进入金额页(10006), 其余交给 mABSCallBack
     */
    protected void onPayMethodSelected(PaymentType type) {
        Logs.d(TAG, "pay method selected: " + type.getName());
        // Stored before routing so later pages, such as PayResultPage through getSelectedType,
        // know which method was chosen.
        selectedType = type;
        // The amount page is used only when the type is neither SMS nor Google Wallet and its auth
        // group's type_rule has an entry keyed by the type's own name; a card method whose group
        // has no such entry goes straight to mABSCallBack.
        if (type != PaymentType.SMS && type != PaymentType.GOOGLEWALLET && type.getType() != null
                && type.getType().getType_rule() != null && type.getType().getType_rule().get(type.getName()) != null) {
            startPaymentAmtListPage(type, 10006);
            return;
        }
        mABSCallBack.call();
    }

    /**
     * 鉴权返回中包含该支付方式的分组
     */
    static AuthResponse.ResponseBody.PayType findPayType(PaymentType type) {
        // Scans the groups in list order and returns the first whose type_list contains the method
        // name, so a method listed in two groups resolves to the earlier one; null when the list
        // is missing or no group matches.
        List<AuthResponse.ResponseBody.PayType> list = ShareVars.authResponse.getRsp_data().getPay_type_info();
        if (list != null) {
            for (AuthResponse.ResponseBody.PayType payType : list) {
                if (payType.getType_list() != null && payType.getType_list().contains(type.getName())) {
                    return payType;
                }
            }
        }
        return null;
    }

    /**
     * 支付方式名称的文案key
     */
    public static String getMenuTextKey(PaymentType type) {
        // Maps each type to its localization key; NOT_SUPPORT and any other type without a case
        // get an empty key.
        switch (type) {
            case SMS:
                return "menuPhoneNoTxt";
            case CARRIER_BILLING:
                return "menuCarrierBilling";
            case GOOGLEWALLET:
                return "menuGoogleWalletPayTxt";
            case PAYTM_WALLET:
                return "menuPayTMTxt";
            case CREDIT_CARD:
                return "menuCreditCardPayTxt";
            case NINEGAMETEST:
                return "menuBrivoViaTestPayTxt";
            case DEBIT_CARD:
                return "menuDebitCardTxt";
            case NET_BANK:
                return "menuNetBankTxt";
            case UPI:
                return "menuUPI";
            case ONE_CARD:
                return "menuOneCardTxt";
            case CASH_U:
                return "menuCashUTxt";
            case UNIPIN_EXPRESS:
                return "menuUnipinExpress";
            case TELKOMSEL_VOUCHER:
                return "menuTelkomselVoucher";
            case XL_VOUCHER:
                return "menuXLVoucher";
            case MOL:
                return "menuMOL";
            case MY_CARD:
                return "menuMyCardPayTxt";
            case ATM:
                return "menuATM";
            case CODA_SEVEN:
                return "menuCodaSeven";
            default:
                return "";
        }
    }

    @Override
    protected void setTitleText(TextView titleBarTxt) {
        titleBarTxt.setText(LocaleStrings.get("payMainPageTitle"));
    }

    /**
     * 主页面不消费返回键, 由 PageController 询问是否离开
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Nothing is rebuilt on configuration change; rows keep the sizes computed at layout time.
     */
    @Override
    public void onConfigurationChanged(Context context) {
    }
}
