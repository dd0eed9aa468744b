/*
 * Probes a candidate gateway URL by posting a signed request for a fixed check service. Only when
 * the reply reports status ok and its RSA signature verifies against the public key is the URL
 * stored in DefaultConfig.apiUrl. The request is built from common params and device params, then
 * signed with the shared private key before it is posted. Every failure path records the URL as
 * unavailable in analytics and leaves the current apiUrl as it was: a malformed URL, an empty
 * reply, a bad status, failed verification or a caught exception.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.lib.util.QueryStringBuilder;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiUrlChecker {
    private static final String CHECK_SERVICE = "com.aligames.s.a6";

    private static final String LOG_TAG = "UrlAvailableChecker";

    public static void checkApiUrl(String apiUrl) {
        Logs.d(LOG_TAG, "开始检查新接口地址[" + apiUrl + "]....");
        // Only a non-empty string beginning with "http" passes, which also admits https. Null and
        // "" are rejected before startsWith is reached.
        boolean urlValid =TextUtils.isEmpty(apiUrl)?false: apiUrl.startsWith("http");

        if (urlValid) {
            try {
                HashMap<String, String> nvparams = new HashMap<String, String>();

                /**
                 * 填充common Nvpairs
                 */
                CommonParams.putCommonParams(nvparams);

                /**
                 * 其他参数填入
                 */
                nvparams.put("service", CHECK_SERVICE);
                // Device params and the publish platform go into one JSON object, which is
                // serialized into the single req_data form field, so the signature covers it as
                // one value.
                JSONObject req_data = new JSONObject();
                CommonParams.putDeviceParams(req_data);
                req_data.put("publish_platform", GlobalVars.publishPlatform);
                nvparams.put("req_data", req_data.toString());

                // The sign string is built only after service and req_data are in place and before
                // "sign" is added, so the signature covers every field except itself.
                String signDataStr = ParamSigner.buildSignString(nvparams, null, true);
                Logs.d("Auth", "授权参数" + signDataStr);
                String signResult = RsaSigner.sign(signDataStr, IShareVarsOperater.getPRIVATE_KEY());
                nvparams.put("sign", signResult);
                /**
                 * 进行网络请求
                 */
                HttpConnection httpConn = new HttpConnection();

                byte[] rs = httpConn.postSignedData(apiUrl, nvparams);
                // The URL is recorded as unavailable before the throw, because the SDKError leaves
                // this branch immediately.
                if (rs == null || rs.length <= 0) {
                    logUnavailableUrl(apiUrl);
                    throw new SDKError("network occur error,please make sure network is connected.",
                            -257);
                }
                String authResponseStr = new String(rs, "UTF-8");
                JSONObject jo = new JSONObject(authResponseStr);
                String status = jo.optString("status");
                // optString returns "" for a missing key, so a reply without status fails the ok
                // test. verifyResponse runs only for an ok reply.
                if (status != null && status.equalsIgnoreCase("ok") && verifyResponse(jo, status)) {
                    Logs.d(LOG_TAG, "授权接口返回的新地址验证可用");
                    DefaultConfig.apiUrl=apiUrl;
                }else{
                	logUnavailableUrl(apiUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logUnavailableUrl(apiUrl);
            }
        } else {
            Logs.d(LOG_TAG, "授权接口返回的新地址不合法");
            logUnavailableUrl(apiUrl);
        }
    }

    /**
     * Rejects any reply whose secure_mode is not ParamSigner.RSA_MODE (case ignored). Otherwise it
     * rebuilds the signed content from exactly status, secure_mode and rsp_data with
     * QueryStringBuilder and checks the reply's sign field against the public key.
     */
    private static boolean verifyResponse(JSONObject jo, String status) throws Exception {
        String secureMode = jo.optString("secure_mode");
        if (!ParamSigner.RSA_MODE.equalsIgnoreCase(secureMode)) {
            return false;
        }
        Map<String, String> verifyData = new HashMap<String, String>();
        verifyData.put("status", status);
        verifyData.put("secure_mode", secureMode);
        verifyData.put("rsp_data", jo.optString("rsp_data"));
        return RsaSigner.verify(QueryStringBuilder.build(verifyData), jo.optString("sign"), IShareVarsOperater.getPUBLIC_KEY());
    }

    private static void logUnavailableUrl(String apiUrl) {
        try {
            // A null URL is logged as an empty value. URL-encoding keeps characters such as & and
            // = in the URL from splitting the key=value payload.
            Logs.a(LOG_TAG, "unavailable_api_url", "url=" + URLEncoder.encode(apiUrl == null ? "" : apiUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
