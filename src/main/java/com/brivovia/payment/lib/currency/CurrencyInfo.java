package com.brivovia.payment.lib.currency;

import java.util.Currency;

/**
 * 货币信息
 */
public class CurrencyInfo {

    private final Currency currency;

    private CurrencyInfo(Currency currency) {
        this.currency = currency;
    }

    /** The currency for an ISO 4217 code, null when unknown. */
    public static CurrencyInfo fromCode(String code) {
        try {
            return new CurrencyInfo(Currency.getInstance(code));
        } catch (Exception e) {
            return null;
        }
    }
}
