/*
 * Process-wide uncaught-exception handler that writes the crash stack trace to the SDK log before
 * handing off to whatever handler was installed earlier. A single eager instance is installed by
 * init, which must run before crashes can be captured. If no earlier handler exists, the handler
 * kills the process itself.
 */
package com.brivovia.crash;

import android.content.Context;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.lib.text.StringUtil;
import com.brivovia.sdk.core.log.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * UncaughtException处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Saves the current default first, so that crashes can still be chained to it after this
        // instance replaces it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Prints the trace to standard error first, so there is some output even if the logging
        // below throws.
        ex.printStackTrace();

        try {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // The full trace is rendered into a string, sanitized and logged under "JAVA" with the
            // app id; any failure here is swallowed so that the handoff below still runs.
            DebugLog.log("JAVA", "", StringUtil.sanitize(sw.toString()), false, SdkState.appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If init has run twice, the saved default is this same instance, and calling it would
        // recurse forever, so that case falls through to killing the process.
        if (defaultHandler != null && defaultHandler != INSTANCE) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
