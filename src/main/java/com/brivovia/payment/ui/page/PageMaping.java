/*
 * A static table from page id to page class, filled once when the class loads. Ids 10003 and 10008
 * both open the result page.
 */
package com.brivovia.payment.ui.page;

import com.brivovia.payment.ui.BasePage;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面id与页面类的映射, PageController 据此创建页面
 */
public class PageMaping {

    /**
     * A lookup for an id that is not present, such as 10007, returns null.
     */
    public static final Map<Integer, Class<? extends BasePage>> map = new HashMap<Integer, Class<? extends BasePage>>();

    static {
        map.put(10000, PayMainPage.class);
        map.put(10001, ProductListPage.class);
        map.put(10002, QuickPayPage.class);
        map.put(10003, PayResultPage.class);
        map.put(10004, PaymentAmtListPage.class);
        map.put(10005, SMSPayMsgSendingPage.class);
        map.put(10006, PaymentWallPayPage.class);
        // 没有pay_url时, 直接展示订单结果
        map.put(10008, PayResultPage.class);
        map.put(10009, WebViewPage.class);
    }
}
