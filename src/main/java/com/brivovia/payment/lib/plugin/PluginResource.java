/*
 * Builds a Context for a plugin package file that runs inside the host process.
 * createPluginContext first builds plugin Resources from the file, adding the WebView provider's
 * package when one is found. It then asks the host's main thread object, through reflection, for a
 * package record that describes the plugin with the host's process identity, and puts those
 * Resources and the SDK class loader on that record. The record and Resources are injected into a
 * restricted package context of the host, which is wrapped in PluginContextWrapper.
 */
package com.brivovia.payment.lib.plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ReflectUtil;

import java.lang.reflect.Method;

/**
 * 插件资源封装
 */
public class PluginResource {

    private static final String TAG = "PluginResource";

    private Resources pluginResources;

    private String pluginPath;

    private Context hostApplication;

    /**
     * Resolved when this object is constructed, so the WebView lookup happens once per
     * PluginResource.
     */
    private WebViewPath webViewPath = new WebViewPath();

    private Context pluginContext;

    public PluginResource(Application application, String pluginPath) {
        this.pluginPath = pluginPath;
        this.hostApplication = application;
    }

    public Context createPluginContext() throws PluginException {
        // These argument checks throw RuntimeException directly, outside the try, so they are not
        // wrapped in PluginException.
        if (TextUtils.isEmpty(pluginPath)) {
            throw new RuntimeException("plugin file path can not be null or empty");
        }

        if (hostApplication == null) {
            throw new RuntimeException("base application can not be null");
        }

        try {
            if (pluginResources == null) {
                createResources();
            }

            String appPackageName = hostApplication.getPackageName();
            // CONTEXT_RESTRICTED gives a fresh context for the host package, whose mResources and
            // mPackageInfo fields are replaced below.
            Context ctx = hostApplication.createPackageContext(appPackageName, Context.CONTEXT_RESTRICTED);

            Object loadedApk = createLoadedApk(appPackageName);
            // If no package record could be built, no wrapper is created and the previous
            // pluginContext is returned, which is null on a first call.
            if (loadedApk != null) {
                ReflectUtil.setField(ctx, "mResources", pluginResources);
                ReflectUtil.setField(ctx, "mPackageInfo", loadedApk);
                // The package record gets the host Application as its application.
                ReflectUtil.setField(loadedApk, "mApplication", hostApplication);
                pluginContext = new PluginContextWrapper(hostApplication, ctx);
            }
        } catch (Exception e) {
            throw new PluginException("Could not create context from " + pluginPath, e);
        }

        return pluginContext;
    }

    private Resources createResources() throws PluginException {
        if (pluginResources == null) {
            try {
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, pluginPath);

                // 预先添加WebView路径
                String webviewPath = webViewPath.getPath();
                // An empty path, as on API levels below 24 or when no provider is found, skips
                // this step.
                if (!TextUtils.isEmpty(webviewPath)) {
                    try {
                        // If this hidden method is missing or fails, only a log line is written
                        // and resource creation continues without it.
                        Method addAssetsLibraryMethod = assetManager.getClass().getDeclaredMethod
                                ("addAssetPathAsSharedLibrary", String.class);
                        addAssetsLibraryMethod.invoke(assetManager, webviewPath);
                    } catch (Exception e) {
                        Logs.d(TAG, String.format("添加webview路径(%s)失败", webviewPath));
                    }
                }

                Resources appResources = hostApplication.getResources();
                // Host display metrics and configuration keep density and locale selection aligned
                // with the host.
                pluginResources = new Resources(assetManager, appResources.getDisplayMetrics(), appResources
                        .getConfiguration());
            } catch (Exception e) {
                throw new PluginException("Could not create resources from " + pluginPath, e);
            }
        }

        return pluginResources;
    }

    private Object createLoadedApk(String packageName) throws PluginException {
        Object loadedApk = null;
        try {
            Object currentActivityThread;
            Method getPackageInfoMethod;

            // Reads the host Application's base context and, from it, the main thread object; if
            // that object is null the method returns null and createPluginContext builds no
            // wrapper.
            Context baseCtx =
                    (Context) ReflectUtil.getField(hostApplication,
                            new String[]{"mBase"});
            currentActivityThread =
                    ReflectUtil
                            .getField(
                                    baseCtx,
                                    new String[]{"mMainThread"});

            if (currentActivityThread != null) {
                ApplicationInfo baseAppInfo =
                        baseCtx.getPackageManager().getApplicationInfo(packageName,
                                PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_ACTIVITIES);
                // A plugin archive that cannot be parsed ends here, and the wrapping catch reports
                // it as a PluginException.
                PackageInfo packageInfo = getPluginPackageInfo(baseCtx);
                if (packageInfo == null) {
                    throw new RuntimeException("get packageInfo fail from " + pluginPath);
                }
                ApplicationInfo plgAppInfo = packageInfo.applicationInfo;
                // Identity fields come from the host, so the record carries the host's uid,
                // process name, data directory and task affinity, while the source directories
                // point at the plugin file.
                plgAppInfo.uid = baseAppInfo.uid;
                plgAppInfo.sourceDir = pluginPath;
                plgAppInfo.publicSourceDir = plgAppInfo.sourceDir;
                plgAppInfo.processName = baseAppInfo.processName;
                plgAppInfo.dataDir = baseAppInfo.dataDir;

                plgAppInfo.taskAffinity = baseAppInfo.taskAffinity;


                // Above API level 10 the three-argument getPackageInfo also takes the
                // CompatibilityInfo read from the plugin Resources; older levels use the
                // two-argument form.
                if (Build.VERSION.SDK_INT > 10) {
                    Method getCompatibilityInfoMethod = pluginResources.getClass().getDeclaredMethod("getCompatibilityInfo");
                    Object compatibilityObj = getCompatibilityInfoMethod.invoke(pluginResources);
                    ClassLoader classLoader = getClass().getClassLoader();
                    if (classLoader != null) {
                        Class<?> compatibilityInfoClass = classLoader.loadClass("android.content.res.CompatibilityInfo");
                        getPackageInfoMethod = currentActivityThread.getClass().getDeclaredMethod("getPackageInfo",
                                ApplicationInfo.class, compatibilityInfoClass, int.class);
                        loadedApk = getPackageInfoMethod.invoke(currentActivityThread, plgAppInfo, compatibilityObj,
                                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    }
                } else {
                    getPackageInfoMethod =
                            currentActivityThread.getClass().getDeclaredMethod("getPackageInfo",
                                    new Class[]{ApplicationInfo.class, int.class});
                    loadedApk =
                            getPackageInfoMethod.invoke(currentActivityThread, new Object[]{plgAppInfo,
                                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY});
                }
                // The record's class loader becomes this SDK's loader and its resources the plugin
                // Resources; pluginResources is non-null here because createPluginContext builds
                // it first.
                ReflectUtil.setField(loadedApk, "mClassLoader", getClass().getClassLoader());
                ReflectUtil.setField(loadedApk, "mResources", pluginResources);
            }
        } catch (Exception e) {
            throw new PluginException("Could not create application from " + pluginPath, e);
        }

        return loadedApk;
    }

    public PackageInfo getPluginPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Returns null instead of throwing when the archive cannot be read, and
            // createLoadedApk turns that null into an error.
            packageInfo =
                    context.getPackageManager().getPackageArchiveInfo(pluginPath,
                            PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA
                                    | PackageManager.GET_ACTIVITIES);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return packageInfo;
    }

    private static class WebViewPath {
        private final String path;

        public WebViewPath() {
            path = findWebViewPath();
        }

        public String getPath() {
            return path;
        }

        private String findWebViewPath() {
            String webviewPath = "";
            // Only from API level 24 on is the provider context fetched, through a hidden
            // WebViewFactory method; any reflection failure is printed and leaves the empty
            // string.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    final Class webviewFactory = Class.forName("android.webkit.WebViewFactory");
                    final Method method = webviewFactory.getDeclaredMethod("getWebViewContextAndSetProvider");
                    method.setAccessible(true);
                    Object context = method.invoke(webviewFactory);
                    if (context instanceof Context) {
                        Context webviewContext = (Context) context;
                        String packageName = webviewContext.getPackageName();
                        // The provider's source path is kept unless its package name equals the
                        // one excluded here, in which case the path stays empty.
                        if (!"com.android.chrome".equals(packageName)) {
                            webviewPath = webviewContext.getApplicationInfo().sourceDir;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return webviewPath;
        }
    }
}
