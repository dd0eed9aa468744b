/*
 * Checks that the plugin package file exists, proves it can be opened as a resource path through a
 * fresh AssetManager, then hands the real context build to PluginResource and logs how many
 * milliseconds the whole load took. Every failure reaches the caller as PluginException.
 */
package com.brivovia.payment.lib.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ReflectUtil;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 插件加载，包括资源和ctx
 */
public class PluginContextLoader {

    private static final String TAG = "PluginContextLoader";

    public static Context loadPluginContext(Context base, String pluginFilePath) throws PluginException {

        long startTime = System.currentTimeMillis();

        File pluginPackageFile = new File(pluginFilePath);
        if (!pluginPackageFile.exists()) {
            throw new PluginException("Missing plugins: " + pluginPackageFile.getAbsolutePath());
        }

        // These Resources only decide between building the context and throwing; PluginResource
        // builds its own Resources for the returned context.
        final Resources resources = createPluginResources(base, pluginPackageFile.getAbsolutePath());

        Context pluginContext = null;
        if (resources != null) {
            // The cast throws ClassCastException if the application context is not an Application.
            PluginResource pluginResource = new PluginResource((Application) base.getApplicationContext(), pluginFilePath);
            pluginContext = pluginResource.createPluginContext();
        } else {
            throw new PluginException("Could not generate Resources from " + pluginPackageFile);
        }

        long elapsed = System.currentTimeMillis() - startTime;

        Logs.track(TAG, "init_plugin_ct_consume", "detail=" + elapsed);

        return pluginContext;
    }

    private static AssetManager newAssetManager(Context base) throws PluginException {
        AssetManager am;
        try {
            // Created reflectively through its no-argument constructor, and any reflection failure
            // becomes PluginException; the base argument is not used.
            am = AssetManager.class.newInstance();
        } catch (Exception e) {
            throw new PluginException(e);
        }
        return am;
    }

    private static Resources createPluginResources(Context base, String pluginPath) throws PluginException {
        Resources hostResources = base.getResources();
        try {
            AssetManager am = newAssetManager(base);
            addAssetPath(am, pluginPath);
            // Host display metrics and configuration make plugin resources pick density and locale
            // qualifiers the same way the host does.
            return new Resources(am, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
        } catch (Exception e) {
            throw new PluginException(e);
        }
    }

    private static void addAssetPath(AssetManager am, String path) throws Exception {
        Method method = ReflectUtil.findMethod(AssetManager.class, "addAssetPath", new Class<?>[]{String.class});
        // addAssetPath returns a cookie for the added path, and zero or less is treated as failure
        // and turned into an exception below.
        int result = (Integer)method.invoke(am, path);
        Logs.d(TAG, "addAssetPath:" + result);
        if (result <= 0) {
            throw new PluginException("Failed to add asset path:" + path + ", result:" + result);
        }
    }

}
