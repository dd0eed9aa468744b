/*
 * Reads the host app's version code and whether a connected network is active, turning any failure
 * into a default value.
 */
package com.brivovia.sdk.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppInfoUtils {

    /**
     * The host app's version code as text, or "" if it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // Any exception, such as one from a null context or an unknown package, ends here.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected; a denied
            // permission or any other exception gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
