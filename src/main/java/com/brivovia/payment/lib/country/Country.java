/*
 * Selectable countries with English display names; each constant's name is its ISO code.
 */
package com.brivovia.payment.lib.country;

/**
 * 可选国家（英文名），XX 为其他国家。
 */
public enum Country {
    IN("India"), ID("Indonesia"), MY("Malaysia"), PH("Philippines"), TH("Thailand"), VN("Vietnam"),
    SA("Saudi Arabia"), AE("United Arab Emirates"), EG("Egypt"), XX("Other");

    private final String displayName;

    Country(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The match is case-sensitive, so "india" gives XX, as does null. There is no lookup by code
     * here.
     */
    public static Country fromDisplayName(String name) {
        for (Country c : values()) {
            if (c.displayName.equals(name)) {
                return c;
            }
        }
        return XX;
    }
}
