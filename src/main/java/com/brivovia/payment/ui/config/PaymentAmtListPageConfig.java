/*
 * Holds the amount-list page settings, each with a default, and overrides them from a JSON object
 * key by key.
 */
package com.brivovia.payment.ui.config;

import org.json.JSONObject;

/**
 * 金额列表页的配置(uiconfig/*.json); 缺少的项用默认值
 */
public class PaymentAmtListPageConfig {
    /** 每行金额按钮数 */
    public int columns = 3;
    /** 金额按钮高度(设计单位) */
    public int itemHeight = 70;
    /** 是否可以输入金额 */
    public boolean withInput = true;
    /** 购买按钮高度(设计单位) */
    public int buyBtnHeight = 80;
    /** 文字大小 */
    public int textSize = 16;

    /**
     * @param json 配置, 可以为 null
     */
    public static PaymentAmtListPageConfig parse(JSONObject json) {
        // Parsing starts from a fresh instance, so any key that is missing keeps its default.
        // optInt also falls back to the default when a value can't be coerced. Example:
        // {"columns":4} gives 4 columns and keeps itemHeight at 70.
        PaymentAmtListPageConfig config = new PaymentAmtListPageConfig();
        if (json != null) {
            config.columns = json.optInt("columns", config.columns);
            config.itemHeight = json.optInt("itemHeight", config.itemHeight);
            config.withInput = json.optBoolean("withInput", config.withInput);
            config.buyBtnHeight = json.optInt("buyBtnHeight", config.buyBtnHeight);
            config.textSize = json.optInt("textSize", config.textSize);
        }
        return config;
    }
}
