/*
 * Builds one Apache HttpClient on the first call and hands that same instance to every later
 * caller.
 */
package com.brivovia.sdk.core.common.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One shared, thread-safe HTTP client.
 */
@SuppressWarnings("deprecation")
public class HttpClientHolder {

    private static final int TIMEOUT_MS = 15000;

    private static HttpClient client;

    /**
     * Synchronized so that two threads making the first call cannot build two clients.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
            // The pooling connection manager lets threads share the client; connecting and reading
            // both time out after 15000 ms.
            client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        }
        return client;
    }
}
