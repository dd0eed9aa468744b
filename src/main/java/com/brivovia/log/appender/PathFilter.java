package com.brivovia.log.appender;

/**
 * Filter on log file paths.
 */
public interface PathFilter
{
    /**
     * Matches the path.
     *
     * @return Return true if the filePath matches this filter.
     */
    boolean matches(String filePath);
}
