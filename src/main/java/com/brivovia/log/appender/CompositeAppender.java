/*
 * Fans each log call out to a list of child appenders in list order. Setting a formatter also sets
 * it on every child, so all outputs share one layout.
 */
package com.brivovia.log.appender;

import com.brivovia.sdk.core.log.LogAppender;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.sdk.core.log.LogFormatter;

import java.util.List;

/**
 * 联合日志输出
 */
public class CompositeAppender extends BaseAppender {

    private List<LogAppender> children;

    public CompositeAppender(List<LogAppender> children) {
        // Keeps the caller's list reference; changes to that list affect later calls.
        this.children = children;
    }

    @Override
    public void setFormatter(LogFormatter formatter) {
        super.setFormatter(formatter);
        // The formatter is null-guarded, but append and appendNow iterate directly, so children
        // must be non-null before they run.
        if (children != null) {
            for (LogAppender appender : children) {
                appender.setFormatter(formatter);
            }
        }
    }

    @Override
    public void append(LogConfig context, LogEvent logEvent) {
        for (LogAppender appender : children) {
            // Children run in order; an exception from one stops the rest.
            appender.append(context, logEvent);
        }
    }

    public List<LogAppender> getChildren() {
        return children;
    }

    @Override
    public void appendNow(LogConfig context, LogEvent logEvent) {
        for (LogAppender appender : children) {
            appender.appendNow(context, logEvent);
        }
    }

}
