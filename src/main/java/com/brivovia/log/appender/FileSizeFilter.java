/*
 * Path filter that matches once a log file holds more entries than the threshold, for example 51
 * entries against a threshold of 50.
 */
package com.brivovia.log.appender;

import com.brivovia.log.util.LogFileUtil;

public class FileSizeFilter implements PathFilter {

    private final long threshold;

    public FileSizeFilter(long count) {
        this.threshold = count;
    }

    @Override
    public boolean matches(String path) {
        return LogFileUtil.countLogEntriesInFile(path) > threshold;
    }

}
