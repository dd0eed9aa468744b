/*
 * Small readers for the API level, the package name and a package's versionName.
 */
package com.brivovia.sdk.core.common.util;

import android.content.Context;
import android.os.Build;

public class OsUtils {

    public static int getApiLevel(Context context) {
        // The context is not used; the level comes from the running OS.
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /**
     * versionName of the package, or null if it can't be read.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            // An unknown package or a null context gives null.
            return null;
        }
    }
}
