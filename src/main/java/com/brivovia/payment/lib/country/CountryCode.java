package com.brivovia.payment.lib.country;

/**
 * 已知的国家代码；toString 为 ISO 代码（请求里的 country_id）。
 */
public class CountryCode {

    private final Country country;

    private CountryCode(Country country) {
        this.country = country;
    }

    /** The code's country, null for a code not in Country (or XX). */
    public static CountryCode fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (Country c : Country.values()) {
            if (c != Country.XX && c.name().equalsIgnoreCase(code)) {
                return new CountryCode(c);
            }
        }
        return null;
    }

    public String getName() {
        return country.getDisplayName();
    }

    @Override
    public String toString() {
        return country.name();
    }
}
