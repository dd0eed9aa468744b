/*
 * File filter that accepts log files whose name-encoded date is more than offsetDays days older
 * than a reference date; FileAppender uses it with offset 1 to clear space.
 */
package com.brivovia.log.appender;

import com.brivovia.log.util.LogFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * 文件与某个日期前若干天相比是否较旧的过滤器<br>
 * 一般用于删除过旧的日志
 */
public class OffsetDaysFileFilter implements FileFilter {
    /**
     * 相对日期
     */
    private final Date today;
    /**
     * 天偏移量
     */
    private final int offsetDays;

    /**
     * 毫秒每整日数
     */
    private static final long MS_PER_DAY = 86400000L;

    /**
     * 构造一个最久早之前日志的过滤器
     *
     * @param relativeDate 相对于的日期
     * @param offsetDays   天偏移量
     */
    public OffsetDaysFileFilter(Date relativeDate, int offsetDays) {
        this.today = relativeDate;
        this.offsetDays = offsetDays;
    }

    @Override
    public boolean accept(File file) {
        String fileName = file.getName();
        // Only the file name is read, through LogFileUtil.parseLogDate.
        return isOlderThan(fileName, today, offsetDays);
    }

    static boolean isOlderThan(String fileName, Date today, long offset) {
        Date fileDate = LogFileUtil.parseLogDate(fileName);
        // Compares raw milliseconds rather than whole days. With offset 1 the limit is 86,400,000
        // ms, so a file dated 25 hours earlier is accepted and one dated exactly 24 hours earlier
        // is not; an unparseable name is never accepted.
        return (fileDate != null && (today.getTime() - fileDate.getTime()) > (MS_PER_DAY * offset));
    }
}
