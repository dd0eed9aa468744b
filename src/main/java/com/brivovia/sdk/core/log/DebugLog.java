package com.brivovia.sdk.core.log;

import com.brivovia.common.settings.SdkState;
import com.brivovia.log.appender.AsyncFileSink;
import com.brivovia.log.appender.CompositeAppender;
import com.brivovia.log.appender.ConstantFilter;
import com.brivovia.log.appender.FileAppender;
import com.brivovia.log.appender.FileSizeFilter;
import com.brivovia.log.appender.FileUploadListener;
import com.brivovia.log.appender.FilterChain;
import com.brivovia.log.appender.LogcatAppender;
import com.brivovia.log.appender.PathFilter;
import com.brivovia.log.appender.ReportJsonFormatter;
import com.brivovia.log.appender.SizeFilter;
import com.brivovia.log.util.LogFileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The logging pipeline. Until {@link #init(String)} runs, events only go to logcat.
 */
public class DebugLog {

    public static final int TYPE_SYS = 1;
    public static final int TYPE_STAT = 2;
    public static final int TYPE_MARK = 3;
    public static final int TYPE_FATAL = 4;
    public static final int TYPE_ANR = 5;

    /**
     * A sys or stat file is rolled for upload above this many records or bytes.
     */
    static final int ROLL_RECORDS = 20;
    static final long ROLL_BYTES = 64 * 1024;

    private static final DebugLog INSTANCE = new DebugLog();

    private final LogConfig config = new LogConfig();
    private final LogAppender logcat = new LogcatAppender();
    private final Map<Integer, LogAppender> appenders = new HashMap<Integer, LogAppender>();

    private DebugLog() {
    }

    public static DebugLog getInstance() {
        return INSTANCE;
    }

    public LogConfig getLogConfig() {
        return config;
    }

    /**
     * Points the pipeline at filesDir/dirName (SdkState.initialize must have run) and builds the
     * appenders once: a file per type that has an upload formatter, rolled by its filter and
     * uploaded, plus logcat; mark events go out at once through the real-time sink.
     */
    public static synchronized void init(String dirName) {
        if (SdkState.appContext == null) {
            return;
        }
        File dir = new File(SdkState.appContext.getFilesDir(), dirName);
        dir.mkdirs();
        INSTANCE.config.setFolderPath(dir.getAbsolutePath());
        if (INSTANCE.appenders.isEmpty()) {
            INSTANCE.build();
        }
    }

    private void build() {
        PathFilter roll = new FilterChain().addFilter(new FileSizeFilter(ROLL_RECORDS)).addFilter(new SizeFilter(ROLL_BYTES));
        appenders.put(TYPE_SYS, withLogcat(fileAppender(TYPE_SYS, roll)));
        appenders.put(TYPE_STAT, withLogcat(fileAppender(TYPE_STAT, roll)));
        // fatal and anr records are uploaded as soon as they are written
        appenders.put(TYPE_FATAL, withLogcat(fileAppender(TYPE_FATAL, new ConstantFilter(true))));
        appenders.put(TYPE_ANR, withLogcat(fileAppender(TYPE_ANR, new ConstantFilter(true))));
        AsyncFileSink sink = new AsyncFileSink();
        sink.setFormatter(new ReportJsonFormatter());
        appenders.put(TYPE_MARK, withLogcat(sink));
    }

    private static FileAppender fileAppender(int type, PathFilter filter) {
        FileAppender appender = new FileAppender();
        appender.setFileName(LogFileUtil.buildLogFileName(type));
        appender.setFilter(filter);
        appender.setUploader(new FileUploadListener(true));
        return appender;
    }

    private LogAppender withLogcat(LogAppender appender) {
        return new CompositeAppender(Arrays.asList(logcat, appender));
    }

    /**
     * Debug and info events (levels 1, 2) go to logcat only; the others also to their type's
     * output. now = write on the calling thread.
     */
    public void append(LogEvent event, boolean now) {
        LogAppender appender = event.getLevel() <= 2 ? null : appenders.get(event.getType());
        if (appender == null) {
            appender = logcat;
        }
        try {
            if (now) {
                appender.appendNow(config, event);
            } else {
                appender.append(config, event);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static LogEvent event(int level, int type, String module, String action, String msg) {
        LogEvent event = new LogEvent();
        event.setLevel(level);
        event.setType(type);
        event.setModule(module);
        event.setAction(action);
        event.setMessage(msg);
        return event;
    }

    /**
     * Debug trace, logcat only.
     */
    public static void log(String tag, String action, String msg) {
        INSTANCE.append(event(1, TYPE_SYS, tag, action, msg), false);
    }

    /**
     * A fatal record (module "JAVA" or "JNI"); async false writes it before returning, as the
     * process is about to die.
     */
    public static void log(String module, String action, String msg, boolean async, String gameId) {
        LogEvent event = event("JNI".equals(module) ? 7 : 6, TYPE_FATAL, module, action, msg);
        event.setGameId(gameId);
        INSTANCE.append(event, !async);
    }

    public static void print(String tag, String title, String content) {
        INSTANCE.append(event(1, TYPE_SYS, tag, title, title + ": " + content), false);
    }

    /**
     * A warning to the sys log.
     */
    public static void report(String tag, String action, String msg) {
        INSTANCE.append(event(3, TYPE_SYS, tag, action, msg), false);
    }
}
