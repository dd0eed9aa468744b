/*
 * Reads only the status field of the server's reply to a notify-status sync.
 */
package com.brivovia.payment.biz.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知状态同步接口的返回, 只读取 status
 */
public class SyncResponse {
    private String status;

    public static SyncResponse parse(String jsonStr) throws JSONException {
        SyncResponse response = new SyncResponse();
        // optString gives an empty string when status is absent; malformed JSON throws a
        // JSONException to the caller.
        response.status = new JSONObject(jsonStr).optString("status");
        return response;
    }

    public String getStatus() {
        return status;
    }
}
