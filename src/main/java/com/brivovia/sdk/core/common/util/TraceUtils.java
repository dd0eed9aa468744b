package com.brivovia.sdk.core.common.util;

import android.os.Looper;

public class TraceUtils {

    /**
     * The main thread's current stack, one frame a line.
     */
    public static String getTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }
}
