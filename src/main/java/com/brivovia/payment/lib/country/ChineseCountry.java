/*
 * Selectable countries with Chinese display names, with the same codes as Country.
 */
package com.brivovia.payment.lib.country;

/**
 * 可选国家（中文名），XX 为其他国家。
 */
public enum ChineseCountry {
    IN("印度"), ID("印度尼西亚"), MY("马来西亚"), PH("菲律宾"), TH("泰国"), VN("越南"),
    SA("沙特阿拉伯"), AE("阿联酋"), EG("埃及"), XX("其他");

    private final String displayName;

    ChineseCountry(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Exact match on the display name. A null or unknown name falls back to XX rather than null.
     */
    public static ChineseCountry fromDisplayName(String name) {
        for (ChineseCountry c : values()) {
            if (c.displayName.equals(name)) {
                return c;
            }
        }
        return XX;
    }
}
