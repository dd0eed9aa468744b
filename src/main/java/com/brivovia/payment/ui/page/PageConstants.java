package com.brivovia.payment.ui.page;

/**
 * 页面常量
 */
public class PageConstants {

    /**
     * 当前主页面id: 10000(支付方式列表) 或 10002(快捷支付), 由 IShareVarsOperater.setMainPageId 设置,
     * PageController 在返回键时读取
     */
    public static int MAIN_PAGE = 10000;
}
