package com.brivovia.sdk.core.log;

import com.brivovia.log.appender.ExpiredFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * Removes old files from the log folder.
 */
public class LogCleaner {

    /**
     * Log files (rolled ones included) older than this many days are removed.
     */
    static final int MAX_DAYS = 7;

    public static void cleanOldLogs(LogConfig config, FileFilter filter) {
        String folder = config.getFolderPath();
        if (folder == null) {
            return;
        }
        File[] files = new File(folder).listFiles(filter);
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void checkLogs(LogConfig config) {
        cleanOldLogs(config, new ExpiredFileFilter(new Date(), MAX_DAYS));
    }
}
