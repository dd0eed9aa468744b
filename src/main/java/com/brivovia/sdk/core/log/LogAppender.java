package com.brivovia.sdk.core.log;

/**
 * One log output. append may return before the event is written; appendNow writes on the calling
 * thread.
 */
public interface LogAppender {

    void setFormatter(LogFormatter formatter);

    void append(LogConfig config, LogEvent logEvent);

    void appendNow(LogConfig config, LogEvent logEvent);
}
