/*
 * Checked exception the plugin loading code throws for a missing file, resources that cannot be
 * built or a failed context build.
 */
package com.brivovia.payment.lib.plugin;

/**
 * 插件异常类
 * 
 */
public class PluginException extends Exception {

    public PluginException() {
    }

    public PluginException(String detailMessage) {
        super(detailMessage);
    }

    public PluginException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PluginException(Throwable throwable) {
        super(throwable);
    }
}
