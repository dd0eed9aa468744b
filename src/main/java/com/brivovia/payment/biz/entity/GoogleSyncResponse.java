/*
 * Holds a Google sync reply as five plain strings copied from its JSON object by parse.
 */
package com.brivovia.payment.biz.entity;

import com.brivovia.payment.sdk.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSyncResponse {
    private String status;
    private String secure_mode;
    private String sign;
    private String rsp_data;
    private String error_code;

    public GoogleSyncResponse() {
    }

    /**
     * Reads each field with optString, so a missing key gives an empty string. Nothing here checks
     * status, secure mode or signature; only text that is not a JSON object makes it throw
     * JSONException.
     */
    public static GoogleSyncResponse parse(String content) throws JSONException, SDKError {

        GoogleSyncResponse response = new GoogleSyncResponse();

        JSONObject jsonObject = new JSONObject(content);

        response.setStatus(jsonObject.optString("status"));
        response.setSecure_mode(jsonObject.optString("secure_mode"));
        response.setSign(jsonObject.optString("sign"));
        response.setRsp_data(jsonObject.optString("rsp_data"));
        response.setError_code(jsonObject.optString("error_code"));
        return response;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecure_mode() {
        return secure_mode;
    }

    public void setSecure_mode(String secure_mode) {
        this.secure_mode = secure_mode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRsp_data() {
        return rsp_data;
    }

    public void setRsp_data(String rsp_data) {
        this.rsp_data = rsp_data;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

}
