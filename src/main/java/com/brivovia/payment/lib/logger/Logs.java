/*
 * Each call builds a LogEvent with level, type, module, action, message and detail, and hands it
 * to the DebugLog singleton. The many public names are aliases that funnel into d, i, w, e, a or
 * mark, so changing one of those changes every alias built on it.
 */
package com.brivovia.payment.lib.logger;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.sdk.core.log.LogEvent;

/**
 * The SDK's logging calls, mapped onto the log pipeline (see DebugLog): d/trace/i/info go to
 * logcat, w/e to the sys log, a/logEvent/stat/track/report to the stat log, and
 * markSuccess/markFail are sent at once. Safe to call before DebugLog.init.
 */
public class Logs {

    private static final String TRACE_TAG = "trace";

    /**
     * Shared path for the level 1 to 3 and level 5 calls. Module holds the tag, and detail holds
     * optional extra text.
     */
    private static void log(int level, int type, String tag, String action, String msg, String detail) {
        LogEvent event = new LogEvent();
        event.setLevel(level);
        event.setType(type);
        event.setModule(tag);
        event.setAction(action);
        event.setMessage(msg);
        event.setDetail(detail);
        DebugLog.getInstance().append(event, false);
    }

    public static void d(String tag, String msg) {
        // Levels rise with severity: d is 1, i is 2, w is 3, e is 4, and actions and marks are 5.
        log(1, DebugLog.TYPE_SYS, tag, "", msg, null);
    }

    public static void trace(String msg) {
        d(TRACE_TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(2, DebugLog.TYPE_SYS, tag, "", msg, null);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        log(3, DebugLog.TYPE_SYS, tag, "", msg, null);
    }

    public static void logRaw(String tag, String msg) {
        w(tag, msg);
    }

    /**
     * Level 4. Unlike log, it carries the numeric code as a string and no detail; for example,
     * code 0 is written as "0".
     */
    public static void e(String tag, String msg, int code) {
        LogEvent event = new LogEvent();
        event.setLevel(4);
        event.setType(DebugLog.TYPE_SYS);
        event.setModule(tag);
        event.setAction("");
        event.setMessage(msg);
        event.setCode(String.valueOf(code));
        DebugLog.getInstance().append(event, false);
    }

    /**
     * An action: detail is "k=v&k=v".
     */
    public static void a(String tag, String action, String detail) {
        // Action calls repeat the action as the message, so a("pay", "open") logs "open" as both
        // action and message.
        log(5, DebugLog.TYPE_STAT, tag, action, action, detail);
    }

    public static void a(String tag, String action) {
        a(tag, action, null);
    }

    public static void logEvent(String tag, String action, String detail) {
        a(tag, action, detail);
    }

    public static void stat(String tag, String action, String detail) {
        a(tag, action, detail);
    }

    public static void track(String tag, String action) {
        a(tag, action, null);
    }

    public static void track(String tag, String action, String detail) {
        a(tag, action, detail);
    }

    public static void report(String tag, String action, String detail) {
        a(tag, action, detail);
    }

    /**
     * A call to api that succeeded after ms milliseconds.
     */
    public static void markSuccess(String api, long ms) {
        mark(api, "succ", null, ms);
    }

    public static void markFail(String api, String reason, long ms) {
        mark(api, "fail", reason, ms);
    }

    /**
     * Marks use module "mark" and copy api into both action and code. Reason goes into message, so
     * a success leaves it null, and duration holds ms.
     */
    private static void mark(String api, String status, String reason, long ms) {
        LogEvent event = new LogEvent();
        event.setLevel(5);
        event.setType(DebugLog.TYPE_MARK);
        event.setModule("mark");
        event.setAction(api);
        event.setCode(api);
        event.setStatus(status);
        event.setMessage(reason);
        event.setDuration(ms);
        DebugLog.getInstance().append(event, false);
    }
}
