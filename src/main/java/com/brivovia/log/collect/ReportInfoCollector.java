/*
 * Builds the header object sent with uploaded reports: collect nests device, sim, config, app and
 * sdk sections under a "ver" of "1". Each section builder catches its own exceptions and returns
 * whatever fields it had filled, so one bad value trims only its own section. Values come from the
 * LogConfig.ConfigProxy, android Build fields, the global SdkState context and stored preferences.
 */
package com.brivovia.log.collect;

import android.os.Build;
import android.text.TextUtils;

import com.brivovia.common.settings.PrefsHelper;
import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.common.util.CountryCodes;
import com.brivovia.sdk.core.common.util.DisplayUtils;
import com.brivovia.sdk.core.common.util.MemoryUtils;
import com.brivovia.sdk.core.common.util.OsUtils;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.payment.sdk.NativeApi;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ReportInfoCollector
{
    /**
     * collect writes the literal "1" for "ver" and not this constant, so changing one does not
     * change the other.
     */
    public static final int FORMAT_VERSION = 1;

    public JSONObject collect(LogConfig.ConfigProxy proxy) {
        final JSONObject base = new JSONObject();
        try {
            base.put("ver", "1");
            base.put("device", deviceInfo(proxy));
            base.put("sim", simInfo(proxy));
            base.put("config", configInfo(proxy));
            base.put("app", appInfo(proxy));
            base.put("sdk", sdkInfo(proxy));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }

    /**
     * Gathers OS and hardware fields; api, dpi and opengl are turned into strings by "" +
     * concatenation, while ram is stored as MemoryUtils returns it.
     */
    protected JSONObject deviceInfo(LogConfig.ConfigProxy proxy) {
        final JSONObject device = new JSONObject();
        try {
            device.put("os", proxy.getOs());
            device.put("osver", proxy.getOsVersion());
            device.put("api", "" + Build.VERSION.SDK_INT);
            device.put("screen", DisplayUtils.getScreenSize(SdkState.appContext));
            device.put("ram", MemoryUtils.getTotalRam());
            // Internal memory size goes through MemoryUtils.toMb before it is stored.
            final String inmemMb = MemoryUtils.toMb(MemoryUtils.getInternalMemory(SdkState.appContext));
            device.put("inmem", inmemMb);
            device.put("model", Build.MODEL);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("product", Build.PRODUCT);
            device.put("device", Build.DEVICE);
            device.put("mac", proxy.getMac());
            device.put("display", Build.DISPLAY);
            device.put("brand", Build.BRAND);
            device.put("abi", Build.CPU_ABI);
            device.put("abi2", Build.CPU_ABI2);
            device.put("dpi", "" + DisplayUtils.getDensityDpi(SdkState.appContext));
            device.put("opengl", "" + DisplayUtils.getOpenGlVersion(SdkState.appContext));
            device.put("device_id", proxy.getDeviceId());
            device.put("utdid", proxy.getUtdid());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    protected JSONObject simInfo(LogConfig.ConfigProxy proxy) {
        final JSONObject sim = new JSONObject();
        try {
            sim.put("iccid", proxy.getIccid());
            // The country comes from the first three IMSI digits, e.g. an IMSI starting "310" is
            // looked up under the integer 310. A shorter IMSI skips the lookup, and a null IMSI or
            // a non-numeric prefix throws, which is caught below so only iccid remains.
            if (proxy.getImsi().length() >= 3) {
                // the first three digits are the mobile country code
                sim.put("countryiso", CountryCodes.MCC_TO_ISO
                        .get(Integer.parseInt(proxy.getImsi().substring(0, 3))));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sim;
    }

    protected JSONObject appInfo(LogConfig.ConfigProxy proxy) {
        final JSONObject app = new JSONObject();
        try {
            app.put("ci", proxy.getCi());
            // biz_id is added only when the proxy gives a non-empty value.
            if (!TextUtils.isEmpty(proxy.getBizId())) {
                app.put("biz_id", proxy.getBizId());
            }
            app.put("appid", proxy.getAppId());
            app.put("gamesdkver", proxy.getGameSdkVersion());
            // The package name is read once and reused to look up the version name.
            final String pkgName = OsUtils.getPackageName(proxy.getContext());
            app.put("pkgname", pkgName);
            app.put("verName", OsUtils.getVersionName(proxy.getContext(), pkgName));
            app.put("chid", proxy.getChannelId());
            app.put("app_ver", proxy.getAppVersion());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    protected JSONObject sdkInfo(LogConfig.ConfigProxy proxy) {
        final JSONObject sdk = new JSONObject();
        try {
            sdk.put("shell", SdkState.appKey);
            sdk.put("sdkver", SdkState.SDK_VERSION);
            sdk.put("sover", NativeApi.getVersion());
            // First-use and update times are stored as the strings kept in preferences.
            sdk.put("first_used_t", PrefsHelper.getString(SdkState.appContext, PrefsHelper.KEY_FIRST_USED));
            sdk.put("upgrade_t", PrefsHelper.getString(SdkState.appContext, PrefsHelper.KEY_ONLINE_UPDATE_TIME));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sdk;
    }

    protected JSONObject configInfo(LogConfig.ConfigProxy proxy) {
        final JSONObject config = new JSONObject();
        try {
            // Language is its display name in the default locale, country is the locale's country
            // code, and timezone is the short standard-time name (daylight false, style 0).
            config.put("language", Locale.getDefault().getDisplayLanguage());
            config.put("country", Locale.getDefault().getCountry());
            config.put("timezone", TimeZone.getDefault().getDisplayName(false, 0));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
