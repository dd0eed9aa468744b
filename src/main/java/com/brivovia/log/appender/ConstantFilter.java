/*
 * Path filter that ignores the path and always returns the fixed value given at construction, for
 * example to force or block uploads.
 */
package com.brivovia.log.appender;

/**
 * 出现常量的过滤器
 */
public class ConstantFilter implements PathFilter {

    private boolean needUpload;

    public ConstantFilter(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public boolean matches(String path) {
        return needUpload;
    }

}
