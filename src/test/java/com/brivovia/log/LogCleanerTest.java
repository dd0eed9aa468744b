/*
 * Tests log file pruning. It creates four empty log files: today's sys log, a stat log dated three
 * days back, and two files dated in 2020. It then checks which ones survive checkLogs, and then
 * which survive a one-day age filter.
 */
package com.brivovia.log;

import static org.junit.Assert.assertArrayEquals;

import com.brivovia.log.appender.OffsetDaysFileFilter;
import com.brivovia.log.util.LogFileUtil;
import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.sdk.core.log.LogCleaner;
import com.brivovia.sdk.core.log.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import stub.gateway.GatewayServer;

/** Issue 2 job 2: log files older than their limit are removed. */
@RunWith(RobolectricTestRunner.class)
public class LogCleanerTest {

    @Test
    public void oldLogsAreRemoved() throws Exception {
        GatewayServer server = LogTests.start();
        // The server is stopped at once. Only the SDK state and pipeline set up by start are
        // needed here.
        server.stop();
        File dir = LogTests.logDir();
        long day = 24L * 3600 * 1000;
        String today = LogFileUtil.buildLogFileName(DebugLog.TYPE_SYS);
        String threeDays = "stat_" + LogFileUtil.formatDateWithPattern(new Date(System.currentTimeMillis() - 3 * day), "yyyyMMdd") + "_log";
        String[] names = {today, threeDays, "sys_20200101_log", "fatal_20200101120000_log_upload1"};
        for (String name : names) {
            new File(dir, name).createNewFile();
        }
        LogConfig config = DebugLog.getInstance().getLogConfig();

        LogCleaner.checkLogs(config);
        // Both 2020 files go, and the three-day stat file stays. After sorting, "stat_..." comes
        // before "sys_...".
        assertArrayEquals(new String[] {threeDays, today}, sorted(dir.list()));

        // With a one-day offset from now, the three-day file is removed, leaving only today's
        // file.
        LogCleaner.cleanOldLogs(config, new OffsetDaysFileFilter(new Date(), 1));
        assertArrayEquals(new String[] {today}, dir.list());
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
