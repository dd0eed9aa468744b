package com.brivovia.common.settings.runtime;

/**
 * Process-wide state flags.
 */
public class RuntimeFlags {

    /**
     * Set once a fatal record has been written.
     */
    public static volatile boolean fatalFlag;

    /**
     * Asks the next runtime info to carry a trace.
     */
    public static volatile boolean traceRequested;

    /**
     * An order query is running.
     */
    public static volatile boolean isQuerying;

    /**
     * A payment is in progress.
     */
    public static volatile boolean payInProgress;
}
