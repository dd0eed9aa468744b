/*
 * Reports a notify status for one order. The trade_id and the status name go into req_data
 * alongside device params, signed with GlobalVars.privateKey, posted to DefaultConfig.apiUrl and
 * parsed as a SyncResponse. It returns true only when the reply status is ok (case ignored); empty
 * replies, non-ok statuses and exceptions return false. Every outcome except a non-ok status
 * writes a sync_result analytics record with oid, rs and desc, and timing is recorded under
 * "sync.order.normal".
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.entity.SyncResponse;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSyncApi {


    private static final String SYNC_SERVICE = "com.aligames.notify.sync";
    
    private static final String LOG_TAG="OrderSync";

    public static boolean syncNotifyStatus(String oid, NotifyStatus status) {
        String reCode = "";
        String SERVER_URL = DefaultConfig.apiUrl;
        Logs.d(LOG_TAG, "开始通知状态同步接口[" + SERVER_URL + "]....");
        long start = System.currentTimeMillis();

        HttpConnection httpConn = new HttpConnection();
        try {
            /**
             * 创建Nameparams
             */
            HashMap<String, String> nvparams = new HashMap<String, String>();

            /**
             * 填充common Nvpairs
             */
            CommonParams.putCommonParams(nvparams);

            /**
             * 其他参数填入
             */
            nvparams.put("service", SYNC_SERVICE);

            JSONObject req_data = new JSONObject();

            CommonParams.putDeviceParams(req_data);
            req_data.put("trade_id", oid);
            // A null status throws a NullPointerException here, which the generic catch turns into
            // a false result.
            req_data.put("notify_status", status.getName());

            nvparams.put("req_data", req_data.toString());

            String signDataStr = ParamSigner.buildSignString(nvparams, null, true);
            Logs.d(LOG_TAG, "签名原始串:" + signDataStr);
            String signResult = RsaSigner.sign(signDataStr, GlobalVars.privateKey);
            Logs.d(LOG_TAG, "签名结果:" + signResult);
            nvparams.put("sign", signResult);

            byte[] rs = httpConn.postSignedData(SERVER_URL, nvparams);
            if (rs != null && rs.length > 0) {
                try {
                    // This log decodes the body with the platform default charset. Its own try
                    // keeps a logging failure from aborting the sync.
                    Logs.w(LOG_TAG, "sync_result,oid="+oid+"&rs=resp&desc=Remote Server Resp:"+new String(rs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The response is parsed with an explicit UTF-8 decoding, separately from the log
                // above.
                SyncResponse response = SyncResponse.parse(new String(rs, "UTF-8"));
                Logs.d(LOG_TAG, "通知状态同步完毕." + response.getStatus());
                 DebugLog.log("googlePay", "SyncResult", "\"通知状态同步完毕.\"");
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("ok")) {
                    reCode = "ok";
                    Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=succ&desc=Sync Success");
                } else {
                    // A non-ok status keeps the status text in reCode but writes no sync_result
                    // record.
                    reCode = "response status:" + response.getStatus();
                }
            } else {
                // 网络请求问题。
                Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Fail For Network Error");
                // An empty body counts as no_network without raising an exception.
                reCode = "no_network";
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Sync Fail For:Unsupport Encoding");
            
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            // ClientProtocolException is treated as a network failure, the same as an empty body.
            reCode = "no_network";
            Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Sync Fail For:Network Occur Error");
        } catch (JSONException e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Sync Fail For:Json Error");
        } catch (IllegalBlockSizeException e1) {
            reCode = e1.getMessage();
            e1.printStackTrace();
            Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Sync Fail For:"+e1.getMessage());
        } catch (Exception e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            Logs.a(LOG_TAG,"sync_result","oid="+oid+"&rs=fail&desc=Sync Fail For:"+e1.getMessage());
        }
        long elapsedTime = System.currentTimeMillis() - start;
        // Only the exact "ok" set in the success branch returns true; the isEmpty check covers a
        // null reCode from getMessage().
        if (!TextUtils.isEmpty(reCode) && reCode.equals("ok")) {
            Logs.markSuccess("sync.order.normal", elapsedTime);
            return true;
        } else {
            Logs.markFail("sync.order.normal", reCode, elapsedTime);
            return false;
        }

    }

}
