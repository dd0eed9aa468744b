/*
 * Reads the screen size, density and OpenGL ES version from the context's resources and system
 * services.
 */
package com.brivovia.sdk.core.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. 1080 pixels wide and 2400 high gives "1080x2400", taken from the current display
        // metrics.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The OpenGL ES version, e.g. "3.2".
     */
    public static String getOpenGlVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The version string comes from the device configuration in major.minor form.
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }
}
