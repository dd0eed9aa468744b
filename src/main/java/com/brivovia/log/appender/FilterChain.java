/*
 * Path filter that matches when any filter in the inherited list matches, stopping at the first
 * hit; an empty list never matches.
 */
package com.brivovia.log.appender;

public class FilterChain extends FilterGroup
{
    @Override
    public boolean matches(String path) {
        boolean ok = false;
        for (final PathFilter filterItr : filters) {
            if (filterItr.matches(path)) {
                ok = true;
                break;
            }
        }
        return ok;
    }
}
