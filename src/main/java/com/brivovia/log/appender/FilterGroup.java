/*
 * Base for path filters that combine a list of child filters; subclasses decide how the results
 * are merged.
 */
package com.brivovia.log.appender;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterGroup implements PathFilter {

    protected ArrayList<PathFilter> filters = new ArrayList<PathFilter>();

    public FilterGroup() {
        super();
    }

    /**
     * 加入匹配组
     */
    public FilterGroup addFilter(PathFilter filter) {
        filters.add(filter);
        // Returns this so that filters can be chained, as in group.addFilter(a).addFilter(b).
        return this;
    }

    public List<PathFilter> getFilters() {
        return filters;
    }

}
