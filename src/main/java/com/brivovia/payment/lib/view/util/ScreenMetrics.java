package com.brivovia.payment.lib.view.util;

import com.brivovia.payment.ui.page.PageUtil;

/**
 * 支付窗口各部分的尺寸
 */
public class ScreenMetrics {

    /** The banner's height: 90 units scaled to the screen width. */
    public static int getBannerHeight(int screenWidth) {
        return PageUtil.countIntByScreen(90, screenWidth);
    }
}
