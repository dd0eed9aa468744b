/*
 * Parses an operator order reply. A non-ok status comes back as a response carrying the server's
 * error code and message. An ok status must pass the RSA mode and signature checks before the
 * order fields are read from rsp_data. The signature covers status, secure_mode and the raw
 * rsp_data text and is checked with GlobalVars.publicKey. The nested ResponseBody keeps the trade
 * id, order time, amount, SMS command and SMS port as strings.
 */
package com.brivovia.payment.biz.entity;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.util.QueryStringBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorOrderResponse {
    private static String Tag = "OperatorOrderResponse";
    private String status;
    private String secure_mode;
    private String sign;
    private ResponseBody rsp_data;
    private String errorCode;
    private String errorMsg;

    /**
     * A rejected reply is a return value, not an exception, so callers must check getStatus.
     * Failures of mode, signature or body throw a plain Exception with a short message, and
     * missing required keys throw JSONException.
     */
    public static OperatorOrderResponse parse(String content) throws JSONException,Exception {

        OperatorOrderResponse response = new OperatorOrderResponse();

        JSONObject jsonObject = new JSONObject(content);
        String status = jsonObject.getString("status");
        // status, error_code and error_msg are read with getString, so an error reply lacking any
        // of them throws JSONException instead of returning.
        if(jsonObject.getString("status") == null || !status.equalsIgnoreCase("ok")){
            Logs.d(Tag,"Operator Order Server return error. status is not ok..msg:"+jsonObject.getString("error_msg"));
            if(status == null) status = "error";
            response.setStatus(status);
            response.setErrorCode(jsonObject.getString("error_code"));
            response.setErrorMsg(jsonObject.getString("error_msg"));
            return response;
        }
        String secure_mode = jsonObject.getString("secure_mode");
        if (!secure_mode.equalsIgnoreCase(ParamSigner.RSA_MODE)) {
            throw new Exception("Valify SecureMode " + secure_mode + " Error");
        }
        String sign = jsonObject.getString("sign");

        String rsp_data = jsonObject.getString("rsp_data");
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("secure_mode", secure_mode);
        params.put("rsp_data", rsp_data);
        String waitingSign = QueryStringBuilder.build(params);
        Logs.d("OperatorOrder",waitingSign);
        // Fields are stored only after this check passes; on the error path above, secure_mode,
        // sign and rsp_data stay null.
        boolean flag = RsaSigner.verify(waitingSign, sign, GlobalVars.publicKey);
        if (!flag) {
            throw new Exception("Verify Signature Error");
        }
        response.setStatus(jsonObject.getString("status"));
        response.setSecure_mode(jsonObject.getString("secure_mode"));
        response.setSign(jsonObject.getString("sign"));
        String todecodestring = jsonObject.getString("rsp_data");
        if (TextUtils.isEmpty(todecodestring)) {
            throw new Exception("Empty Body");
        }
        JSONObject rspdata = new JSONObject(todecodestring);
        ResponseBody response_body = new ResponseBody();
        response.setRsp_data(response_body);
        // All five order fields are required; the first missing one throws JSONException and the
        // partly filled response is discarded.
        response_body.setTrade_id(rspdata.getString("trade_id"));
        response_body.setOrder_time(rspdata.getString("order_time"));
        response_body.setOrder_amt(rspdata.getString("order_amt"));
        response_body.setSms_cmd(rspdata.getString("sms_cmd"));
        response_body.setSms_port(rspdata.getString("sms_port"));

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

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public void setRsp_data(ResponseBody rsp_data) {
        this.rsp_data = rsp_data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public static class ResponseBody {
        private String trade_id;
        private String order_amt;
        private String order_time;
        private String sms_port;
        private String sms_cmd;

        public String getTrade_id() {
            return trade_id;
        }

        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }

        public String getOrder_amt() {
            return order_amt;
        }

        public void setOrder_amt(String order_amt) {
            this.order_amt = order_amt;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public String getSms_port() {
            return sms_port;
        }

        public void setSms_port(String sms_port) {
            this.sms_port = sms_port;
        }

        public String getSms_cmd() {
            return sms_cmd;
        }

        public void setSms_cmd(String sms_cmd) {
            this.sms_cmd = sms_cmd;
        }

    }

}
