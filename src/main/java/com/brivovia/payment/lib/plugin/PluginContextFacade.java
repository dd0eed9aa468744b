/*
 * Process-wide holder for the plugin Context: init reads the plugin package path saved in the
 * host's private shared preferences, has PluginContextLoader build a context from that file, and
 * keeps the result for getPluginContext and getLayoutInflater.
 */
package com.brivovia.payment.lib.plugin;

import android.content.Context;
import android.view.LayoutInflater;

import com.brivovia.payment.lib.logger.Logs;

/**
 * 插件context
 */
public enum PluginContextFacade {

    INSTANCE;
    public static final String TAG = "PluginContextFacade";
    private static final String PREF_NAME = "cn.uc.gamesdk.pref";
    private static final String PLUGIN_PATH_KEY = "cn.uc.paysdk.plugin.file.path";
    /**
     * 插件context
     */
    private Context pluginContext;

    public void init(Context baseContext) {

        Logs.track(TAG, "init_plugin_ct");
        String pluginFilePath = baseContext.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PLUGIN_PATH_KEY, null);

        // A missing preference leaves pluginContext as it was, so before any successful init both
        // getters see null.
        if (pluginFilePath == null) {
            Logs.track(TAG, "init_plugin_ct_fail", "detail=get_path_fail");
            return;
        }

        try {
            pluginContext = PluginContextLoader.loadPluginContext(baseContext, pluginFilePath);
            if (pluginContext == null) {
                Logs.track(TAG, "init_plugin_ct_fail", "detail=load_context_fail");
            }
        } catch (PluginException e) {
            // Load failures are only printed, not rethrown, so callers must check getPluginContext
            // for null before using the inflater.
            e.printStackTrace();
        }
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    /**
     * 获取插件的LayoutInflater对象
     * @return 插件的LayoutInflater对象
     */
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(pluginContext);
    }
}
