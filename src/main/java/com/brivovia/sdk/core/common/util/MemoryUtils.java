/*
 * Reports total RAM from /proc/meminfo, free internal storage, and a bytes-to-megabytes text.
 */
package com.brivovia.sdk.core.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtils {

    /**
     * Total RAM in MB from /proc/meminfo, or 0 if it can't be read.
     */
    public static long getTotalRam() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Non-digits are stripped from a line like "MemTotal: 3891234 kB", and 3891234
                    // kB / 1024 gives 3800 MB, truncated. A missing MemTotal line or a read error
                    // gives 0.
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(reader);
        }
        return 0;
    }

    /**
     * Free internal storage in bytes.
     */
    public static long getInternalMemory(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    public static String toMb(long bytes) {
        // Integer division truncates, e.g. 5000000 bytes gives "4".
        return String.valueOf(bytes / (1024 * 1024));
    }
}
