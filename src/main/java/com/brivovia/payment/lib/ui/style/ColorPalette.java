package com.brivovia.payment.lib.ui.style;

/**
 * 界面配色
 */
public class ColorPalette {
    /** Dark grey text, readable on the white card. */
    public static final int TEXT_COLOR = 0xFF333333;
    /** Orange button, normal state (pressed is darker). */
    public static final int buttonNormal = 0xFFFFA41C;
    public static final int CARD_BACKGROUND = 0xFFFFFFFF;
}
