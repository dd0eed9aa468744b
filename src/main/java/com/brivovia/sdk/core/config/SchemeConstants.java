/*
 * Groups URL scheme constants: the key name "scheme" and a comma-separated list of payment-app
 * scheme prefixes.
 */
package com.brivovia.sdk.core.config;

public interface SchemeConstants {

    public static interface SchemeKey {
        public static final String SCHEME_KEY = "scheme";
    }

    public static interface PaySchemes
    {
        public static final String PAY_SCHEME_LIST = "upi://pay,alipays://,weixin://,android-app://,line://,jkos://OnlinePay,intent://pay,intent://billing";
    }
}
