package com.brivovia.sdk.core.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ChannelUtils {

    /**
     * The IMEI, or null when the app may not read it (no permission, Android 10 and later).
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
