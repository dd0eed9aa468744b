/*
 * Creates an operator order. It posts signed parameters, built by WapOrderCreator with this
 * service name, to DefaultConfig.apiUrl and parses the reply into an OperatorOrderResponse.
 * createOrder retries once only when the first attempt yields null, so a parsed reply with a
 * non-ok status is returned without a retry. Each attempt records a success or failure mark under
 * "op.makeorder" with its duration.
 */
package com.brivovia.payment.biz.api;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.biz.entity.OperatorOrderResponse;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.logger.Logs;

import java.util.HashMap;

/**
 * 运营商(短信)下单: 请求与 WapOrderCreator 相同, 回复带 sms_cmd / sms_port
 */
public class OperatorOrderCreator {

    private static final String TAG = "OperatorOrderCreate";
    private static final String SERVICE_NAME = "com.aligames.op.order.create";

    // 失败时重试一次
    public static OperatorOrderResponse createOrder(PaymentType payType, String payInfo) {
        OperatorOrderResponse response = requestOrder(payType, payInfo);
        if (response == null) {
            response = requestOrder(payType, payInfo);
        }
        return response;
    }

    /**
     * Returns null on network failure or an unparseable reply, otherwise the parsed reply whatever its status.
     */
    private static OperatorOrderResponse requestOrder(PaymentType payType, String payInfo) {
        long start = System.currentTimeMillis();
        String status = "";
        OperatorOrderResponse resp = null;
        try {
            HashMap<String, String> param = WapOrderCreator.buildOrderParams(SERVICE_NAME, payType, payInfo);
            byte[] b = new HttpConnection().postSignedData(DefaultConfig.apiUrl, param);
            if (b == null) {
                status = "no_network";
            } else {
                resp = OperatorOrderResponse.parse(new String(b, "UTF-8"));
                // The status is "ok" only when the reply's status equals "ok" ignoring case;
                // otherwise it becomes, for example, "response status=fail", or "response
                // status=null" when the parse returns null.
                status = resp != null && "ok".equalsIgnoreCase(resp.getStatus()) ? "ok" : "response status=" + (resp == null ? null : resp.getStatus());
            }
        } catch (Exception e) {
            // Any exception, parse errors included, leaves resp null and records the message, or
            // "null" when there is none, as the failure reason.
            status = String.valueOf(e.getMessage());
            Logs.e(TAG, "Operator Order Fail For:" + status, 6022);
        }
        long duration = System.currentTimeMillis() - start;
        // Reached on every path, so each attempt is marked exactly once.
        if ("ok".equals(status)) {
            Logs.markSuccess("op.makeorder", duration);
        } else {
            Logs.markFail("op.makeorder", status, duration);
        }
        return resp;
    }
}
