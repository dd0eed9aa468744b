/*
 * Path filter that matches only when every filter in the group matches; an empty group matches any
 * path.
 */
package com.brivovia.log.appender;

/**
 * 全部符合组合过滤器
 */
public class AllMatchFilterGroup extends FilterGroup {

    @Override
    public boolean matches(String path) {
        for (PathFilter filterItr : filters) {
            if (!filterItr.matches(path)) {
                return false;
            }
        }
        return true;
    }
}
