/*
 * File filter that accepts log files whose name-encoded date lies more than maxDays whole days
 * before a base date.
 */
package com.brivovia.log.appender;

import com.brivovia.log.util.LogFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 * 判定过期文件的过滤器
 * 比最大日期还老的日志为过期日志
 */
public class ExpiredFileFilter implements FileFilter {

    private int maxDays;
    private Date baseDate;

    /**
     * 构造一个最久早之前日志的过滤器
     *
     * @param maxDays 最大天数
     */
    public ExpiredFileFilter(Date baseDate, int maxDays) {
        this.baseDate = baseDate;
        this.maxDays = maxDays;
    }

    @Override
    public boolean accept(File file) {
        // Only the file name is used; file timestamps play no part.
        return isExpired(baseDate, file.getName(), maxDays);
    }

    static boolean isExpired(Date baseDate, String name, int maxDays) {
        boolean expired = false;

        // A name that parseLogDate cannot read gives null, and the file counts as not expired.
        Date fileCreateDate = LogFileUtil.parseLogDate(name);
        if (fileCreateDate != null) {
            long difference = baseDate.getTime() - fileCreateDate.getTime();
            // Integer division truncates to whole days: 3.9 days becomes 3, which with maxDays 3
            // is not expired, while 4.0 days would be.
            long days = difference / (1000 * 60 * 60 * 24);
            if (days > maxDays) {
                expired = true;
            }
        }

        return expired;
    }
}
