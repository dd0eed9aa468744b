/*
 * Returns the device's Settings.Secure.ANDROID_ID, or null when the lookup throws, e.g. for a null
 * context.
 */
package com.brivovia.sdk.core.common.util;

import android.content.Context;
import android.provider.Settings;

public class ImeiUtils {

    /**
     * The device id: Settings.Secure.ANDROID_ID, or null.
     */
    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
