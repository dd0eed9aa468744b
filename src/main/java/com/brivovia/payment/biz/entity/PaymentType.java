/*
 * Lists the payment methods together with the numeric code the server uses for each. toString
 * returns that code, so comparisons such as those in AuthResponse match on codes. stringToValue
 * maps a code back to a constant, and each constant can carry the PayType it was last given.
 */
package com.brivovia.payment.biz.entity;

public enum PaymentType {
    NOT_SUPPORT("0"),
    //101:运营商计费
    SMS("101"),
    //102:运营商帐单
    CARRIER_BILLING("102"),
    //201:微钱包
    GOOGLEWALLET("201"),

    // 支持paytm支付
    PAYTM_WALLET("202"),

    //301:信用卡
    CREDIT_CARD("301"),
    //401 九游测试
    NINEGAMETEST("401"),
    //501:借记卡
    DEBIT_CARD("501"),
    //601:网银
    NET_BANK("601"),
    // UPI支付方式
    UPI("602"),
    // 701 One card网银
    ONE_CARD("701"),
    //702 CASH U 网银
    CASH_U("702"),
    //703 UniPin Express 网银
    UNIPIN_EXPRESS("703"),

    //704 telkomsel 代金券
    TELKOMSEL_VOUCHER("704"),

    // 705 xl代金券
    XL_VOUCHER("705"),

    //801:代金券
    MOL("801"),

    MY_CARD("803"),
    //901:ATM
    ATM("901"),
    /** 902 CODA_SEVEN coda7-11渠道  */
    CODA_SEVEN("902");

    private String name;
    /**
     * Enum constants are single shared instances, so setType changes this value for every user of
     * the constant.
     */
    private AuthResponse.ResponseBody.PayType mType;

    /**
     * Compares without case against each code in declaration order; an unknown code such as "999"
     * gives NOT_SUPPORT instead of throwing. This differs from Enum.valueOf(String), which takes
     * the constant name.
     */
    public static PaymentType stringToValue(String type) {
        PaymentType[] values = PaymentType.values();
        int len = values.length;
        for (int i = 0; i < len; i++) {
            PaymentType paymentType = values[i] ;
            if (type.equalsIgnoreCase(paymentType.toString())) {

                return paymentType;
            }
        }

        return PaymentType.NOT_SUPPORT;
    }

    /**
     * Looks up by declaration position, not by code: 0 gives NOT_SUPPORT and 1 gives SMS, so
     * reordering the constants changes the results.
     */
    public static PaymentType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            throw new IndexOutOfBoundsException("Invalid ordinal");
        }
        return values()[ordinal];
    }

    static PaymentType getDefault() {
        return GOOGLEWALLET;
    }

    private PaymentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public AuthResponse.ResponseBody.PayType getType() {
        return mType;
    }

    public void setType(AuthResponse.ResponseBody.PayType type) {
        this.mType = type;
    }


}
