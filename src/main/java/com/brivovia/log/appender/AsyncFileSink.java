/*
 * Appends log events to a file: append hands each event to a shared executor, which later runs
 * appendNow on its own thread, while appendNow formats the event at once and writes the text to
 * the path in DefaultConfig.logUrl. The executor is a static field set from LogConfig.executor and
 * replaceable through setExecutor, so all instances share one.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.sdk.core.common.util.FileIo;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEvent;

import java.util.concurrent.Executor;

public class AsyncFileSink extends BaseAppender
{
    /**
     * The field is read on each append call, so an executor set through setExecutor is used for
     * events appended after the change.
     */
    static Executor executor = LogConfig.executor;

    static void setExecutor(Executor executor) {
        AsyncFileSink.executor = executor;
    }

    @Override
    protected String formatAndEncode(LogConfig context, LogEvent logEvent) {
        // With no formatter the result is empty, which appendNow treats as nothing to write.
        return (formatter == null) ? "" : formatter.format(context, logEvent);
    }

    @Override
    public void append(final LogConfig context, final LogEvent logEvent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                appendNow(context, logEvent);
            }
        });
    }

    @Override
    public void appendNow(final LogConfig context, final LogEvent logEvent) {
        final String log = formatAndEncode(context, logEvent);
        if (!TextUtils.isEmpty(log)) {
            try {
                FileIo.write(DefaultConfig.logUrl, log);
            } catch (final Exception e) {
                // A failed write is printed and dropped, so that event is lost and not retried.
                e.printStackTrace();
            }
        }
    }
}
