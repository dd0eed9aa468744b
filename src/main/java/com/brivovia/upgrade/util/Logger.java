/*
 * Maps the upgrade module's log calls onto Logs, keeping the tag and message.
 */
package com.brivovia.upgrade.util;

import com.brivovia.payment.lib.logger.Logs;

/**
 * 升级模块日志, 转发到 Logs
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Logs.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logs.i(tag, msg);
    }

    /**
     * A warning has no separate code argument, so the code is folded into the text, as in
     * "[8014]msg".
     */
    public static void warn(String tag, int code, String msg) {
        Logs.w(tag, "[" + code + "]" + msg);
    }

    public static void error(String tag, int code, String msg) {
        Logs.e(tag, msg, code);
    }
}
