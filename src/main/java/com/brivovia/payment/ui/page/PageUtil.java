package com.brivovia.payment.ui.page;

/**
 * 屏幕适配工具
 */
public class PageUtil {

    /**
     * 设计稿宽度(短边)
     */
    private static final int DESIGN_WIDTH = 720;

    /**
     * 按屏幕短边宽度缩放设计稿单位: 720宽的屏幕上 10 单位即 10px, 1080宽时为 15px
     */
    public static int countIntByScreen(int units, int screenWidth) {
        return (int) (units * (float) screenWidth / DESIGN_WIDTH + 0.5f);
    }
}
