package com.brivovia.payment.biz.order.store;

/**
 * t_Order 中的一条订单
 */
public class OrderRecord {
    public String tradeId;
    public String extInfo;
    /** CP 的应答 (NotifyStatus 的码), 未应答时为 null */
    public String notifyStatus;
}
