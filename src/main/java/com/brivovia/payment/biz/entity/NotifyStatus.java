/*
 * Maps the game's answer on an order to the two-character codes stored in t_Order and sent to the
 * server.
 */
package com.brivovia.payment.biz.entity;

/**
 * 通知CP的结果状态, 同步给服务器的 notify_status
 */
public enum NotifyStatus {
    //00:CP确认成功
    SUCCESSFUL("00"),
    //01:CP确认失败
    FAILURE("01"),
    //02:订单失败或关闭
    PAY_FAILED("02");

    private String name;

    private NotifyStatus(String name) {
        this.name = name;
    }

    /**
     * 按存储的状态码查找, 未知时返回 null
     */
    public static NotifyStatus stringToValue(String status) {
        // Linear scan over the three values; equals is called on the stored code, so a null status
        // matches nothing and returns null.
        for (NotifyStatus notifyStatus : values()) {
            if (notifyStatus.name.equals(status)) {
                return notifyStatus;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
