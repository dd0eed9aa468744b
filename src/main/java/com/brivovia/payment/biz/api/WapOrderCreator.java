/*
 * Creates a payment order by posting a signed request to the configured API address, and tries a
 * second time when the first attempt gives back no parsed response. buildOrderParams puts the
 * common fields and the service name in a map, adds a JSON req_data built from device fields, pay
 * type, pay info and the global notify URL and user info, then RSA-signs the whole map with the
 * global private key. requestOrder posts that map, decodes the body as UTF-8 and parses it into a
 * WapOrderResponse. It then works out a status string and records success or failure under
 * "wap.makeorder" together with the elapsed time.
 */
package com.brivovia.payment.biz.api;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.WapOrderResponse;
import com.brivovia.payment.lib.crypto.RsaSigner;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.http.HttpConnection;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.sign.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class WapOrderCreator {
    
    
    
    private static final String TAG = "WapOrderCreate";
    /**
     * Sent as the "service" field of every order this class builds.
     */
    private static final String SERVICE_NAME = "com.aligames.order.create";

    
   
    // 失败时重试一次
    public static WapOrderResponse createOrder(PaymentType payType , String payInfo){
        // A retry happens only when the result is null: an empty body, a parse that returned null,
        // or an exception thrown before parsing. A parsed response whose status is not "ok" is
        // non-null, so it is returned without a second request.
        WapOrderResponse response = requestOrder(payType,payInfo);
        if(response == null)
        {
            response =  requestOrder(payType,payInfo);
        }
        return response;
    }
    /**
     * The signed order request for the service; OperatorOrderCreator sends the same fields.
     */
    static HashMap<String,String> buildOrderParams(String service, PaymentType payType, String payInfo) throws JSONException {
        HashMap<String,String> param = new HashMap<String, String>();
        // Every field must be in the map before the sign string is built, because anything added
        // afterwards is not covered by the signature.
        CommonParams.putCommonParams(param);
        param.put("service", service);
        JSONObject reqJson = new JSONObject();
        CommonParams.putDeviceParams(reqJson);
        reqJson.put("pay_type", payType.getName());
        reqJson.put("pay_info", payInfo);
        reqJson.put("notify_url",GlobalVars.notifyUrl);
        reqJson.put("user_info",GlobalVars.userInfo);
        // The whole request JSON is stored as one string value, so the signature covers it as a
        // single field.
        param.put("req_data",reqJson.toString());
        String signStr = ParamSigner.buildSignString(param,null,true);
        Logs.d(TAG,"签名原始串:"+signStr);
        String sign =  RsaSigner.sign(signStr,GlobalVars.privateKey);
        Logs.d(TAG,"签名结果:"+sign);
        // "sign" is added only after signing, so the signature never covers itself.
        param.put("sign",sign);
        return param;
    }

    private static WapOrderResponse requestOrder(PaymentType payType,String payInfo){
        // The address is read on each call, so a change to DefaultConfig.apiUrl applies from the
        // next request on.
        String ORDER_URL = DefaultConfig.apiUrl;
        Logs.d(TAG,"开始调用支付订单接口["+ORDER_URL+"]....");
        long start = System.currentTimeMillis();
        // This stays empty until a branch sets it; only the value "ok" counts as success in the
        // metrics at the end.
        String status="";
        WapOrderResponse orderResp =null;
        HttpConnection conn = new HttpConnection();
        try{
            HashMap<String,String> param = buildOrderParams(SERVICE_NAME, payType, payInfo);
            byte[] b = conn.postSignedData(ORDER_URL, param);
            // A null or zero-length body is treated as a network failure and sent to the generic
            // catch.
            if(b==null||b.length ==0){
                // status is set before throwing because the generic catch below only fills an
                // empty status. The failure is then still recorded as "no_network".
                status = "no_network";
                throw new Exception("Network Error");
            }else{
                String resp = new String(b,"UTF-8");
                DebugLog.log(TAG, "\u8bf7\u6c42\u7ed3\u679c",resp);
                // orderResp is assigned before its status is checked, so a response with a failing
                // status is still returned to the caller; only the metrics mark it as failed.
                orderResp = WapOrderResponse.parse(resp);
                if( orderResp!=null&& orderResp.getStatus()!=null){
                    
                    // The check ignores case, so "OK" and "Ok" also count as success.
                    if(orderResp.getStatus().equalsIgnoreCase("ok")){
                        Logs.d(TAG, "标准WAP支付下单完毕->"+orderResp.getRsp_data().getTrade_id());
                        status = "ok";
                    }else{
                        // For example, a server status of "FAIL" is recorded as "response
                        // status=FAIL".
                        status = "response status="+orderResp.getStatus();
                        Logs.e(TAG,"Payment Wall Order Fail For:"+status,6022);
                    }
                    
                }else{
                    status = "response status=null";
                    Logs.e(TAG,"Payment Wall Order Fail For:"+"response=null",6022);
                }
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            status = e.getMessage();
            Logs.e(TAG,"Payment Wall Order Fail For:"+"Unsupport Encoding",6022);
        } catch (JSONException e) {
            e.printStackTrace();
            status = e.getMessage();
            Logs.e(TAG,"Payment Wall Order Fail For:"+"Json Error",6022);
        } catch (IllegalBlockSizeException e) {
            status = e.getMessage();
            e.printStackTrace();
            Logs.e(TAG,"Payment Wall Order Fail For:"+e.getMessage(),6022);
        } catch (Exception e){
            e.printStackTrace();
            if(TextUtils.isEmpty(status)){
                status = e.getMessage();
            }
        }
        // The duration covers signing, the network call and parsing, for either attempt.
        long duration =System.currentTimeMillis() - start;
        // status becomes "ok" only in the success branch above; every other value, including an
        // empty one, is reported through markFail.
        if(!TextUtils.isEmpty(status)&&status.equals("ok")){
            Logs.markSuccess("wap.makeorder", duration);
        }else {
            Logs.markFail("wap.makeorder", status , duration);
        }
        return orderResp;
    }
}
