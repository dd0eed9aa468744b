/*
 * Right-to-left when GlobalVars.language starts with "ar" in any case; null means left-to-right.
 */
package com.brivovia.payment.lib.ui.style;

import com.brivovia.payment.lib.global.GlobalVars;

/**
 * 布局方向：阿拉伯语从右到左
 */
public class LayoutDirection {

    public static boolean isRtl() {
        return GlobalVars.language != null && GlobalVars.language.toLowerCase().startsWith("ar");
    }
}
