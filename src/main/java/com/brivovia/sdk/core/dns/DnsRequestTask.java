/*
 * Runnable that posts one HTTP DNS query for a domain and hands the raw reply text to a listener.
 * run builds a form body naming the domain and adds an IP from UcdnsHelper's request map when one
 * is stored. It posts the body through the shared HTTP client and reads a 200 response fully into
 * a string. onResponse fires only for a non-empty 200 body, while onRequestFinished fires after
 * every run, including failures and cancellation. The listener must be set before run for either
 * callback to happen.
 */
package com.brivovia.sdk.core.dns;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.common.http.HttpClientHolder;
import com.brivovia.sdk.core.common.http.UserAgentUtils;
import com.brivovia.sdk.core.common.util.AppInfoUtils;
import com.brivovia.sdk.core.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class DnsRequestTask implements Runnable {
    private static final String TAG = "RequestUCDNSAsyncTask";
    private Listener listener;
    private String dnsUrl;
    /**
     * run reads this flag once, just before sending; a cancel after that point does not stop the
     * request or the callbacks.
     */
    private boolean cancelled = false;
    private String url;
    
    public interface Listener {
        public void onResponse(DnsRequestTask task, String jsonResult);

        public void onRequestFinished(DnsRequestTask task);   // 执行完成后回调
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public DnsRequestTask(String dnsUrl, String url) {
        this.dnsUrl = dnsUrl;
        this.url = url;
    }
    
    public void cancel(){
    	cancelled=true;
    }

    // http的dns服务请求任务
    @Override
    public void run() {
        Log.d(TAG, "request to ucdns originUrl: " + dnsUrl);

        HttpPost httpPost;
        String resultStr = null;

        HttpResponse response;

        InputStream is = null;
        HttpEntity entity = null;
        try {
            httpPost = new HttpPost(dnsUrl);
            // Null when no IP is stored for this domain, in which case the default body below is
            // kept.
            String host = UcdnsHelper.getCachedIp(url);
            httpPost.addHeader("User-Agent", UserAgentUtils.getUserAgent(SdkState.appContext));

            String data = "001`d=" + url + "_1.1.1.1_600" + "`a="
    				+ AppInfoUtils.getAppVersion(SdkState.appContext)
    				+ "`s=8.8.8.8`v=ugpsdk";

            if (!TextUtils.isEmpty(host)) {
                data = "001`d=" + url + "_" + host.trim() + "_600"
                        + "`a=" + AppInfoUtils.getAppVersion(SdkState.appContext)
                        + "`s=8.8.8.8`v=ugpsdk";
            }

            Log.d(TAG, "request to ucdns data: " + data);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            
            // When cancelled, nothing is sent and onResponse is skipped, but onRequestFinished
            // still runs at the end.
            if(!cancelled){
	            StringEntity formParametersEntity = new StringEntity(data);
	            httpPost.setEntity(formParametersEntity);
        	
	            response = HttpClientHolder.getClient().execute(httpPost);
	
	            // A non-200 status skips reading, so is and entity stay null and no onResponse
	            // follows.
	            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                entity = response.getEntity();
	                is = entity.getContent();
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                byte[] bytes = new byte[1024];
	                int len = 0;
	                while ((len = is.read(bytes)) > 0) {
	                	baos.write(bytes, 0, len);
	                }
	                // The bytes are decoded with the platform default charset.
	                resultStr = baos.toString();
	                Log.d(TAG, "onComplete result: " + resultStr);
	                
	                if(!TextUtils.isEmpty(resultStr)){
	                    if (listener != null) {
	                        listener.onResponse(this, resultStr);
	                    }
	                }
	                
	                
	            }
            }
            
        } catch (ClientProtocolException e) {
            // Every exception, such as a refused connection, is only printed; control still falls
            // through to onRequestFinished.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; on a cancelled run or a non-200 reply, both is and entity are
            // still null here.
            FileUtil.closeQuietly(is);
            FileUtil.consumeEntity(entity);
        }
        
        // Fires after success, failure or cancellation alike, so the listener learns the task has
        // ended in every case.
        if(listener !=null)
            listener.onRequestFinished(this);//回调结束方法
    }
}
