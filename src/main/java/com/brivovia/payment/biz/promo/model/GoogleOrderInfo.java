package com.brivovia.payment.biz.promo.model;

/**
 * t_GoogleOrder 的一行（tradeId 为 SDK 订单号），purchase/purchaseSign 取自 google_pay 偏好。
 */
public class GoogleOrderInfo {
    public int googleOrderId;
    public String tradeId;
    public String purchase;
    public String purchaseSign;
    public String gwOrderId;
    public String gwResult;
    public String extInfo;
    public String queryResp;
}
