/*
 * Matches a path whose file is longer than maxSize bytes; File.length gives 0 for a missing file,
 * so a missing file matches only when maxSize is negative.
 */
package com.brivovia.log.appender;

import java.io.File;

public class SizeFilter implements PathFilter
{
    private final long maxSize;

    public SizeFilter(long size) {
        maxSize = size;
    }

    @Override
    public boolean matches(String path) {
        final File f = new File(path);
        return f.length() > maxSize;
    }
}
