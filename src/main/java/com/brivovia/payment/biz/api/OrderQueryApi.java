/*
 * Queries one order by trade id. Common and device params plus the trade id are signed with
 * GlobalVars.privateKey, posted to DefaultConfig.apiUrl, and the reply is parsed into a
 * QueryResponse. The outcome is tracked in reCode: only "ok" returns the QueryResponse, and
 * anything else returns the errCaseStr String, so callers must check the returned Object's type.
 * Timing is recorded as success or failure under "query.order".
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryApi {


    private static final String QUERY_SERVICE = "com.aligames.order.query";
    
    private static final String LOG_TAG = "OrderQuery";

    public static Object queryOrder(String orderId) {
        // Set only by the catch blocks. A reply with a non-ok status and no exception therefore
        // returns an empty string.
        String errCaseStr = "";
        String reCode = "";
        QueryResponse response = null;

        String SERVER_URL = DefaultConfig.apiUrl;
        Logs.d(LOG_TAG, "开始调用查询接口[" + SERVER_URL + "]....");
        long start = System.currentTimeMillis();

        HttpConnection httpConn = new HttpConnection();
        // Starts as "" so each catch can append it even when no reply was read.
        String resultStr = "";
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
            nvparams.put("service", QUERY_SERVICE);
            
            JSONObject req_data=new JSONObject();
            
            CommonParams.putDeviceParams(req_data);
            req_data.put("trade_id", orderId);
            
            nvparams.put("req_data", req_data.toString());
        	
            String signDataStr = ParamSigner.buildSignString(nvparams, null, true);
            Logs.d(LOG_TAG, "签名原始串:" + signDataStr);
		    // Signs with GlobalVars.privateKey rather than IShareVarsOperater.getPRIVATE_KEY(),
		    // which GatewayClient and ApiUrlChecker use.
		    String signResult = RsaSigner.sign(signDataStr, GlobalVars.privateKey);
		    Logs.d(LOG_TAG, "签名结果:" + signResult);
		    nvparams.put("sign", signResult);

            byte[] rs = httpConn.postSignedData(SERVER_URL, nvparams);
            if (rs != null && rs.length > 0) {
                resultStr = new String(rs, "UTF-8");
                response = QueryResponse.parse(resultStr);
                // The comparison ignores case, so "OK" and "ok" both count as success.
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("ok")) {
                    reCode = "ok";
                } else {
                    reCode = "response status=" + response.getStatus();
                }
            } else {
                // An empty body is turned into an exception so it goes through the generic catch.
                // It produces reCode "Network Error" and errCaseStr "Network Error,Resp:".
                throw new Exception("Network Error");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            errCaseStr = "Unsupport Encoding,Resp:"+resultStr;

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            // The "no_network" code is the one failure that skips the error log below.
            reCode = "no_network";
            errCaseStr = "ClientProtocolException:"+e1.getMessage();
        } catch (JSONException e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            errCaseStr = "Json Error,Resp:"+resultStr;
        } catch (IllegalBlockSizeException e1) {
            reCode = e1.getMessage();
            e1.printStackTrace();
            errCaseStr = "IllegalBlockSizeException,Resp:"+resultStr;
        } catch (Exception e1) {
            e1.printStackTrace();
            reCode = e1.getMessage();
            errCaseStr = e1.getMessage()+",Resp:"+resultStr;
        }
        // Elapsed time spans param building, signing, the network call and parsing.
        long elapsedTime = System.currentTimeMillis() - start;
        // The isEmpty check also covers a null reCode, since getMessage() may return null.
        if (!TextUtils.isEmpty(reCode) && reCode.equals("ok")) {
            Logs.markSuccess("query.order", elapsedTime);
            return response;
        } else {
            Logs.markFail("query.order", reCode, elapsedTime);
            if (!"no_network".equalsIgnoreCase(reCode)) {
                Logs.e(LOG_TAG, "Fail For:"+errCaseStr, 6030);
            }
            return errCaseStr;
        }

    }

   
}
