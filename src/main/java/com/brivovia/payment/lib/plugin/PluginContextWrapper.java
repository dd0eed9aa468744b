/*
 * Context handed to plugin code: it is based on the host Application but answers resources,
 * assets, theme, package paths, package name and application info from the plugin context, so
 * resource lookups resolve against the plugin package. Activity launches get
 * FLAG_ACTIVITY_NEW_TASK forced on, layout inflation goes through a cached inflater bound to this
 * wrapper, and classes load through the SDK's own class loader.
 */
package com.brivovia.payment.lib.plugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * 封装隔离ctx
 */
public class PluginContextWrapper extends ContextWrapper {

    private final Context pluginContext;
    private LayoutInflater layoutInflater;

    public PluginContextWrapper(Context base, Context pluginContext) {
        super(base);
        // Only an Application is accepted as base; every call not overridden here is served by it.
        if (!(base instanceof Application)) {
            throw new IllegalArgumentException("PluginContext构造参数必须是Application");
        }

        this.pluginContext = pluginContext;
        // Must run after pluginContext is set, because getTheme below delegates to it.
        applyPluginTheme();
    }

    @Override
    public Resources getResources() {
        return pluginContext.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return pluginContext.getAssets();
    }

    @Override
    public String getPackageResourcePath() {
        return pluginContext.getPackageResourcePath();
    }

    @Override
    public String getPackageCodePath() {
        return pluginContext.getPackageCodePath();
    }

    @Override
    public String getPackageName() {
        return pluginContext.getPackageName();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return pluginContext.getApplicationInfo();
    }

    private void ensureNewTaskFlag(Intent... intent) {
        if (intent != null) {
            for (Intent i : intent) {
                // Launching an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // for example flags 0 become FLAG_ACTIVITY_NEW_TASK, an intent already carrying it
                // is left unchanged, and null entries or a null array are skipped.
                if (i != null && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        ensureNewTaskFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        ensureNewTaskFlag(intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        ensureNewTaskFlag(intents);
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        ensureNewTaskFlag(intents);
        super.startActivities(intents, options);
    }

    /**
     * 应用的主题，使用plugin apk对应manifest文件里的主题
     */
    private void applyPluginTheme() {
        String apkPath = pluginContext.getPackageCodePath();
        final Resources.Theme theme = getTheme();
        try {
            // The theme id comes from the application entry in the plugin archive's manifest; if
            // the archive cannot be parsed, the resulting exception is printed and the theme keeps
            // its defaults.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            theme.applyStyle(packageInfo.applicationInfo.theme, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        return pluginContext.getTheme();
    }

    private void ensureLayoutInflater() {
        if (layoutInflater == null) {
            LayoutInflater inflater =
                    (LayoutInflater) pluginContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Cloning with this wrapper as context makes views inflated through it read the
            // plugin's resources and theme; the clone is built once and then reused.
            layoutInflater = inflater.cloneInContext(this);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            ensureLayoutInflater();
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    /**
     * 使用sdk的classloader
     * @return classloader
     */
    @Override
    public ClassLoader getClassLoader() {
        // Returns the loader of this SDK class instead of the base context's loader.
        return PluginContextWrapper.class.getClassLoader();
    }
}
