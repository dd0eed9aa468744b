/*
 * Builds one pipe-separated device description from android.os.Build; the context argument is not
 * used.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

    /** "manufacturer|model|release|sdk". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
