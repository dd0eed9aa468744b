/*
 * Makes a generic signed gateway call. Common and device parameters are combined with the service,
 * secure mode and fields that a RequestBuilder supplies, signed with the private key and posted.
 * The reply is accepted only if status is ok, rsp_data is non-empty and the RSA signature over
 * status, secure_mode and rsp_data verifies; the parsed rsp_data is then returned. Every error
 * path logs a numeric code and returns null, so callers treat null as failure rather than catching
 * exceptions.
 */
package com.brivovia.payment.biz.api;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.util.QueryStringBuilder;
import com.brivovia.payment.lib.sign.ParamSigner;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.upgrade.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayClient {
    public static final String RSA_ALGORITHM = "RSA";
    public static final String RSA_BIZ_ALGORITHM = "RSA_BIZ";
    public static final String MD5_ALGORITHM = "MD5";
    
    private static final String TAG="GatewayService";
    
    /**
     * Implemented per request. getService and getSecureMode fill top-level form fields, while
     * fillRequestData writes into the same JSON object that already holds the device params, so a
     * key it reuses replaces the device value.
     */
    public static interface RequestBuilder{
    	String getSecureMode();
		String getService();
		void fillRequestData(JSONObject dataHolder)throws JSONException;
    }
    
	/**
	 * Reads DefaultConfig.apiUrl on each call, so a URL accepted later by ApiUrlChecker applies to
	 * every request made after that.
	 */
	public static JSONObject sendRequest(Context context,String serviceName,RequestBuilder request){
		return sendRequest(context,serviceName,DefaultConfig.apiUrl,request);
	}
    /**
     * 发送调用Gateway的Request的main函数
     */
    public static JSONObject sendRequest(Context context,String serviceName,String serverUrl, RequestBuilder request) {
        try {

            /**
             * 创建Nameparams
             */
            HashMap<String, String> nvpairs = new HashMap<String, String>();

            /**
             * 填充common Nvpairs
             */
            CommonParams.putCommonParams(nvpairs);

            /**
             * 其他参数填入
             */
            nvpairs.put("service", request.getService());
            // Putting secure_mode in the form places it under the signature computed below.
            nvpairs.put(CommonParams.SECURE_MODE_KEY, request.getSecureMode());

            

            JSONObject dataHolder = new JSONObject();
            CommonParams.putDeviceParams(dataHolder);
            
            // Runs after the device params are filled, so builder fields are layered on top. A
            // JSONException thrown here is caught below and yields null.
            request.fillRequestData(dataHolder);

            
            nvpairs.put("req_data", dataHolder.toString());
            
            
            
            // Computed before "sign" is put, so the signature never covers itself.
            String signDataStr = ParamSigner.buildSignString(nvpairs, null, true);
            Logs.d(TAG, "签名原始串:" + signDataStr);
		    String signResult = RsaSigner.sign(signDataStr, IShareVarsOperater.getPRIVATE_KEY());
		    Logs.d(TAG, "url:" + serverUrl);
		    Logs.d(TAG, "签名结果:" + signResult);


		    nvpairs.put("sign", signResult);

            /**
             * 进行网络请求
             */
            HttpConnection httpConn = new HttpConnection();
            byte[] rs = httpConn.postSignedData(serverUrl, nvpairs);

            if (rs == null || rs.length == 0) {
                Logger.warn(TAG, 8002, "升级接口从服务器获取到的数据为空！");
                return null;
            }

            String resultstr = new String(rs, "UTF-8");

            JSONObject jsonObject = new JSONObject(resultstr);

            // Unlike optString, getString throws JSONException for a missing key. A reply lacking
            // status, secure_mode, rsp_data, sign, error_code or error_msg therefore ends in the
            // JSON catch and returns null.
            String status = jsonObject.getString("status");
            if (status != null && status.equalsIgnoreCase("ok")) {
                String secure_mode = jsonObject.getString("secure_mode");
                String rspData = jsonObject.getString("rsp_data");
                if (TextUtils.isEmpty(rspData)) {
                    Logger.error(TAG, 8004, "响应体body为空!");
                    return null;
                } else {
                    boolean verifyResult = false;
                    Map<String, String> verifyData = new HashMap<String, String>();
                    verifyData.put("status", status);
                    verifyData.put("secure_mode", secure_mode);
                    verifyData.put("rsp_data", rspData);
                    
                    // The signDataStr and signResult variables are reused for the reply. The
                    // verify string is built from only these three fields, so other reply fields
                    // are not checked.
                    signDataStr = QueryStringBuilder.build(verifyData);
                    
                    
                    signResult = jsonObject.getString("sign");
                    // Any secure_mode other than RSA_MODE leaves verifyResult false. Such a reply
                    // logs 8005, then 8006, and returns null.
                    if (ParamSigner.RSA_MODE.equalsIgnoreCase(secure_mode)) {
                        verifyResult = RsaSigner.verify(signDataStr, signResult, IShareVarsOperater.getPUBLIC_KEY());
                    } else {
                        Logger.error(TAG, 8005, "安全模式错误！");
                    }
                    if (verifyResult == false) {
                        Logger.error(TAG, 8006, "校验响应值错误!");
                        return null;
                    }
                    Logger.info(TAG, "request succeed!");

                    // rsp_data holds a JSON string that is parsed a second time here. Only this
                    // inner object reaches the caller; status and sign are dropped.
                    return new JSONObject(rspData);
                }
            } else {
                String errorCode = jsonObject.getString("error_code");
                Logger.error(TAG, 8003, "(errorCode:" + errorCode + ")服务器响应 status != ok. msg:" + jsonObject.getString("error_msg"));
                return null;
            }

        } catch (UnsupportedEncodingException e1) {
            // UnsupportedEncodingException is a subclass of IOException, so this clause must stay
            // above the IOException one or the code will not compile.
            e1.printStackTrace();
            Logger.error(TAG, 8007, "不支持的编码!" + e1);
        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.error(TAG, 8008, "网络IO异常!" + e1);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.error(TAG, 8009, "Json异常!" + e1);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            Logger.error(TAG, 8016, "NullPointerException!" + e1);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.error(TAG, 8016, "Other Exception!" + e1);
        }
        // Reached only after one of the catch blocks, since every path inside the try returns on
        // its own.
        return null;
    }
}
