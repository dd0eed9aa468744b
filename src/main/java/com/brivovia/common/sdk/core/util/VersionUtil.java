package com.brivovia.common.sdk.core.util;

public class VersionUtil {

    /**
     * Compares dotted versions part by part as numbers ("2.10.0" > "2.9"); a missing or
     * non-numeric part counts as 0. Returns a negative number, 0 or a positive number.
     */
    public static int compare(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
