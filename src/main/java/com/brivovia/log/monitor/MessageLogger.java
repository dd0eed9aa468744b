/*
 * Times each main-looper message from the looper's ">>>>>" line to its "<<<<<" line. At dispatch
 * start it schedules TraceUtils.getTrace() on a daemon watchdog thread 2000 ms later, so a sample
 * is taken only when the message is still running by then. When the finish line shows that more
 * than 2000 ms passed, it appends a level-4 ANR event to DebugLog. The event carries the sampled
 * trace (or the finish line when no sample was taken) and the duration.
 */
package com.brivovia.log.monitor;

import android.content.Context;
import android.util.Printer;

import com.brivovia.api.constants.ApiNames;
import com.brivovia.sdk.core.common.util.TraceUtils;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.sdk.core.log.LogEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Watches the main looper's message dispatch (set as its Printer): a message that runs longer
 * than {@link #THRESHOLD_MS} is written as an anr record, with the main thread's stack sampled
 * while it was blocked.
 */
public class MessageLogger implements Printer {

    private static final String TAG = "ANR";

    static final long THRESHOLD_MS = 2000;

    /**
     * One daemon thread is shared by every instance, so the watchdog never keeps the process
     * alive.
     */
    private static final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-anr-watchdog");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Zero means that no dispatch is being timed; the finish branch skips in that case, for
     * example when the logger was installed between a start line and its finish line.
     */
    private long startNanos;
    private ScheduledFuture<?> sampling;
    /**
     * Volatile because the watchdog thread writes it and the looper thread reads it.
     */
    private volatile String stack;

    public MessageLogger(Context context) {
    }

    /**
     * The looper prints "&gt;&gt;&gt;&gt;&gt; Dispatching to …" before and
     * "&lt;&lt;&lt;&lt;&lt; Finished to …" after each message.
     */
    @Override
    public void println(String x) {
        // Every Throwable is caught, so a failure here never propagates into the looper's
        // dispatch.
        try {
            if (x == null) {
                return;
            }
            if (x.startsWith(">>>>>")) {
                startNanos = System.nanoTime();
                // Cleared so that a trace sampled for an earlier message is never reported for
                // this one.
                stack = null;
                sampling = watchdog.schedule(new Runnable() {
                    @Override
                    public void run() {
                        stack = TraceUtils.getTrace();
                    }
                }, THRESHOLD_MS, TimeUnit.MILLISECONDS);
            } else if (x.startsWith("<<<<<") && startNanos != 0) {
                // Nanoseconds become milliseconds: 2,500,000,000 ns gives 2500, which is over 2000
                // and recorded; exactly 2000 is not.
                long ms = (System.nanoTime() - startNanos) / 1000000;
                startNanos = 0;
                // Cancels the sample if it has not run yet; false lets a sample that is already
                // running finish.
                sampling.cancel(false);
                if (ms > THRESHOLD_MS) {
                    LogEvent event = new LogEvent();
                    event.setLevel(4);
                    event.setType(DebugLog.TYPE_ANR);
                    event.setModule(TAG);
                    event.setAction(ApiNames.UI_THREAD_BLOCK);
                    event.setMessage(stack != null ? stack : x);
                    event.setDuration(ms);
                    DebugLog.getInstance().append(event, false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
