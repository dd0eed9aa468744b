package com.brivovia.common.io;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes c, ignoring null and any error.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
