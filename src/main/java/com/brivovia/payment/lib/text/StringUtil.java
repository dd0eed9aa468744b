package com.brivovia.payment.lib.text;

public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** The text without NUL characters; "" for null. */
    public static String sanitize(String s) {
        return s == null ? "" : s.replace("\u0000", "");
    }
}
