/*
 * Lists the products from PriceListLoader as tappable full-width rows under a hint text. A tap
 * turns the product into pay_info JSON with payInfoOf, puts that and the product itself into the
 * page's Bundle, and starts the main page. payInfoOf is static, so pay_info can be built from a
 * product without this page.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.api.PriceListLoader;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;

import org.json.JSONObject;

import java.util.List;

/**
 * 商品列表(页面 10001): 支付请求没有带商品时, 从价格表中选一个商品, 再进入主页面
 */
public class ProductListPage extends BasePage {
    /**
     * Used both as this page's BASE_TAG and as the log tag in the static payInfoOf, which has no
     * instance to read BASE_TAG from.
     */
    private static final String TAG = "ProductListPage";

    public ProductListPage() {
        BASE_TAG = TAG;
        // The same id is passed to startPage as its last argument when a product is picked.
        pageId = 10001;
    }

    @Override
    protected View initLayout(Context context) {
        LinearLayout pageRoot = new LinearLayout(context);
        pageRoot.setOrientation(LinearLayout.VERTICAL);
        // One scaled value pads all four sides; PageUtil.countIntByScreen derives it from 20 and
        // the screen width.
        int padding = PageUtil.countIntByScreen(20, screenWidth);
        pageRoot.setPadding(padding, padding, padding, padding);
        TextView tips = new TextView(context);
        tips.setText(LocaleStrings.get("chooseItemTxt"));
        tips.setTextColor(Color.DKGRAY);
        pageRoot.addView(tips);
        // A null list leaves only the hint on the page; an empty list does the same.
        List<Product> products = PriceListLoader.getProductList();
        if (products != null) {
            for (final Product product : products) {
                TextView item = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        PageUtil.countIntByScreen(80, screenWidth));
                params.setMargins(0, PageUtil.countIntByScreen(10, screenWidth), 0, 0);
                item.setLayoutParams(params);
                item.setGravity(Gravity.CENTER);
                item.setTextColor(Color.BLACK);
                item.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
                // The id is shown when the name is null, e.g. id p1, price 0.99 and currency USD
                // give "p1  0.99 USD", with two spaces after the id.
                item.setText((product.getName() == null ? product.getId() : product.getName())
                        + "  " + product.getPrice() + " " + product.getCurrencyId());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectProduct(product);
                    }
                });
                pageRoot.addView(item);
            }
        }
        return pageRoot;
    }

    /**
     * 选中的商品作为 productInfo 和 pay_info 交给主页面
     */
    private void selectProduct(Product product) {
        // Reusing the Bundle this page received keeps its other entries for the main page; a new
        // Bundle is made only when there is none.
        Bundle data = getData() == null ? new Bundle() : getData();
        data.putString("pay_info", payInfoOf(product));
        data.putSerializable(GlobalVars.PRODUCT_INFO_KEY, product);
        startPage(PageConstants.MAIN_PAGE, data, pageId);
    }

    /**
     * 由商品生成主页面读取的 pay_info (商品列表与 product_id 两条路径共用)
     */
    public static String payInfoOf(Product product) {
        JSONObject payInfo = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a product with no
            // type yields pay_info without prd_type.
            payInfo.put("prd_id", product.getId());
            payInfo.put("currency", product.getCurrencyId());
            payInfo.put("order_amt", product.getPrice());
            payInfo.put("prd_type", product.getType());
        } catch (Exception e) {
            // On failure the fields put so far stay, so the result may be a partial JSON object,
            // but it is never null.
            Logs.w(TAG, "build pay_info fail: " + e.getMessage());
        }
        return payInfo.toString();
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void setTitleText(TextView titleBarTxt) {
        titleBarTxt.setText(LocaleStrings.get("productListPageTitleTxt"));
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves the SDK from this page instead of returning to an earlier one.
        exitSDK(true);
        return true;
    }

    @Override
    public void onConfigurationChanged(Context context) {
    }
}
