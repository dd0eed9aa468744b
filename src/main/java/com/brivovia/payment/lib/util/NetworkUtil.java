/*
 * Answers questions about the device's connection and SIM from system services: whether the active
 * network is up, its kind, name, APN and Wi-Fi signal, and the SIM operator and country. It also
 * makes sure a file exists. The connection queries all go through activeInfo, which returns null
 * when the context or ConnectivityManager is missing, and each caller treats null as not
 * connected. Failures in the Wi-Fi, SIM and file helpers are caught and become a fallback value or
 * a printed stack trace.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

/**
 * 网络、SIM 信息与文件准备
 */
public class NetworkUtil {

    /**
     * Codes returned by getNetworkType.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type that is not Wi-Fi, such as Ethernet, is reported as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** wifi, the mobile subtype name, or "none". */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // For a mobile network this is the radio subtype name, such as "LTE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    public static String getApn(Context context) {
        NetworkInfo info = activeInfo(context);
        // Unlike the other queries, this one does not check isConnected. getExtraInfo may itself
        // return null.
        return info == null ? "" : info.getExtraInfo();
    }

    /**
     * Returns the current Wi-Fi link's RSSI in dBm, read through the application context's Wi-Fi
     * service. A missing service or any exception gives 0.
     */
    public static int getRssi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getRssi();
        } catch (Exception e) {
            return 0;
        }
    }

    /** SIM operator and country, "operator|country". */
    public static String getSimInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Example result: "40445|in".
            return tm.getSimOperator() + "|" + tm.getSimCountryIso();
        } catch (Exception e) {
            return "";
        }
    }

    /** Creates the file and its folders when missing. */
    public static void ensureFile(String path) {
        File file = new File(path);
        try {
            // mkdirs and createNewFile leave an existing folder or file untouched. Their false
            // results are ignored; only an IOException is reported.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
