/*
 * Reads connectivity through ConnectivityManager and the system default proxy. getHttpProxy
 * combines them into an HttpHost for the HTTP client, or null when requests should go direct.
 */
package com.brivovia.payment.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * 网络状态与代理设置
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null context or no active network counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * A proxy is used only on a mobile (non-wifi) connection whose APN names a proxy host.
     */
    public static boolean needsProxy(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getType() != ConnectivityManager.TYPE_WIFI
                && !TextUtils.isEmpty(getProxyHost(context));
    }

    /**
     * The context is not used; the value is the system-wide default proxy host.
     */
    public static String getProxyHost(Context context) {
        return Proxy.getDefaultHost();
    }

    public static int getProxyPort(Context context) {
        return Proxy.getDefaultPort();
    }

    public static HttpHost getHttpProxy(Context context) {
        if (context == null || !needsProxy(context)) {
            return null;
        }
        // The port comes from the default proxy setting; Proxy.getDefaultPort returns -1 when none
        // is set.
        return new HttpHost(getProxyHost(context), getProxyPort(context));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
