/*
 * Selectable countries with Arabic display names, looked up by display name or by ISO code.
 */
package com.brivovia.payment.lib.country;

/**
 * 可选国家（阿拉伯文名），XX 为其他国家。
 */
public enum ArabicCountry {
    AE("الإمارات"), SA("السعودية"), EG("مصر"), KW("الكويت"), QA("قطر"), BH("البحرين"), OM("عُمان"),
    JO("الأردن"), XX("أخرى");

    private final String displayName;

    ArabicCountry(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The match is exact and case-sensitive. A null or unknown name gives XX, never null.
     */
    public static ArabicCountry fromDisplayName(String name) {
        for (ArabicCountry c : values()) {
            if (c.displayName.equals(name)) {
                return c;
            }
        }
        return XX;
    }

    /** The country for an ISO code, null when not in the list. */
    public static ArabicCountry fromCode(String code) {
        // XX is skipped, so "XX" gives null. The match is case-sensitive, so "ae" also gives null.
        for (ArabicCountry c : values()) {
            if (c != XX && c.name().equals(code)) {
                return c;
            }
        }
        return null;
    }
}
