/*
 * Reads available RAM through ActivityManager.getMemoryInfo, in whole megabytes.
 */
package com.brivovia.sdk.core.common.util;

import android.app.ActivityManager;
import android.content.Context;

public class SystemMemory {

    /**
     * Available RAM in MB.
     */
    public static long getFreeRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes, e.g. 1610612736 / 1048576 = 1536, with any remainder truncated.
        return info.availMem / (1024 * 1024);
    }
}
