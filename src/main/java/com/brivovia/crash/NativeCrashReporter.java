/*
 * Reports a native crash dump by logging its path, once as a plain debug line and, when the path
 * is non-empty, again through the five-argument log call under "JNI" with the app id.
 */
package com.brivovia.crash;

import android.text.TextUtils;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.log.DebugLog;

public class NativeCrashReporter {
    public static void reportDump(String dumpPath) {
        DebugLog.log("JNI", "", "dumpPath =" + dumpPath);
        if (!TextUtils.isEmpty(dumpPath))
            DebugLog.log("JNI", "", dumpPath, false, SdkState.appId);
    }
}
