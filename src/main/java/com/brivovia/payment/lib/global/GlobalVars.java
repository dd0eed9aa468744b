/*
 * Holds the SDK's process-wide state in public static fields and fills them in. Loading the class
 * creates a main-thread handler, starts two background handler threads and seeds the feature
 * flags. init then copies caller settings from a Bundle, reads device and network details,
 * resolves a channel id if none was given, loads locale strings and country data, and settles on a
 * country. initUtdid derives and stores a device id on its own. restoreFields writes Bundle values
 * back into the non-final static fields by reflection, matching each key to a field name.
 */
package com.brivovia.payment.lib.global;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.brivovia.sdk.core.log.DebugLog;
import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.common.crypto.CryptoUtil;
import com.brivovia.payment.lib.currency.CurrencyInfo;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ChannelResolver;
import com.brivovia.payment.lib.util.CountryHelper;
import com.brivovia.payment.lib.util.DeviceUtil;
import com.brivovia.payment.lib.util.EnvUtil;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.payment.lib.util.PhoneUtil;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.Product;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every field is static, so a value written by init, initUtdid or restoreFields is what all later
 * readers see until the next write.
 */
public class GlobalVars {
    public static List<Product> productList;

    private static final String LOG_TAG = "GlobalVars";
    public static final String DAO_TAG = "DAO";
    public static final String GPS_TAG = "GPS";

    public static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * 显示商品列表
     */
    public static final String SHOW_PRODUCT_LIST_KEY = "show_product_list";


    /**
     * 显示国家选择
     */
    public static final String SHOW_COUNTRY_CHOICE_KEY = "show_country_choice";

    public static final String PRODUCT_INFO_KEY = "productInfo";

    /**
     * 应用名称
     */
    public static String appName = "";

    /**
     * 是否已经检查权限
     */
    public static boolean checkedPermissionM = false;

    /**
     * 当前国家地区的货币
     */
    public static CurrencyInfo currency = CurrencyInfo.fromCode("INR");

    /**
     * Built with the platform separator, which gives "resource/language" on Android.
     */
    public static final String LANGUAGE_DIR = "resource" + File.separator + "language";

    /**
     * Created at class load and bound to the main looper, so anything posted here runs on the UI
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * sdk版本
     */
    public static String sdkVersion = "2.2.0";

    /**
     * 调试模式
     */
    public static boolean debugMode = false;
    /**
     * SDK后台线程的handler
     */
    public static Handler asyncHandler = null;

    static {
        // HandlerThread.getLooper waits until the started thread has its looper, so asyncHandler
        // can be used as soon as the class is loaded; its tasks run one at a time, in post order.
        HandlerThread handlerThread = new HandlerThread("AsyncHandler");
        handlerThread.start();
        asyncHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 写日志线程的handler
     */
    public static Handler logWriterHandler = null;

    static {
        // A separate thread from asyncHandler, so log writes do not queue behind SDK background
        // tasks.
        HandlerThread handlerThread = new HandlerThread("LogWriterHandler");
        handlerThread.start();
        logWriterHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Null until init runs; initCountry reads SharedPreferences through it, so init must set it
     * before calling initCountry.
     */
    public static Context context = null;

    /**
     * 渠道号
     */
    public static String channelId = "";
    /**
     * 发布平台
     */
    public static String publishPlatform = "";
    /**
     * 默认发布平台
     */
    public static String defaultPublishPlatform = "Official";
    /**
     * 发布渠道
     */
    public static String publishChannel = "GooglePlay";
    /**
     * 私钥
     */
    public static String privateKey = "";
    /**
     * 公钥
     */
    public static String publicKey = "";

    /**
     * 应用Id
     */
    public static String appId = "";

    /**
     * 用户Uid
     */
    public static String userId = "";

    /**
     * Set from the "biz_id" Bundle key in loadFromBundle.
     */
    public static String bizId = "";

    /**
     * openId
     */
    public static String openId = "";

    /**
     * 用户账户名
     */
    public static String accountName = "";

    /**
     * UTDID
     */
    public static String utdid;

    /**
     * 设备类型
     */
    public static String clientType = "";

    /**
     * 当前平台
     */
    public static String platform = "Android";

    /**
     * 手机品牌与型号
     */
    public static String deviceModel;

    /**
     * cpu信息
     */
    public static String cpuInfo;

    /**
     * 设备基本信息
     */
    public static String deviceInfo;

    /**
     * 屏幕分辨率
     */
    public static String screenInfo;

    /**
     * 可用内存
     */
    public static String memoryInfo;

    /**
     * 运营商
     */
    public static String operatorCode;

    /**
     * SIM卡信息
     */
    public static String simInfo;

    /**
     * Filled by init from EnvUtil.
     */
    public static String ipAddress;

    /**
     * 设备的唯一id
     */
    public static String uniqueId;

    /**
     * 价格列表 JSON
     */
    public static String extraInfo;

    /**
     * 网络类型
     */
    public static String networkType;

    /**
     * 应用环境
     */
    public static String appEnvId;

    /**
     * 设备语言
     */
    public static String language;

    /**
     * vender id(ios 专属 )
     */
    public static String idfv;

    /**
     * 语言环境信息
     */
    public static String languageInfo;

    /**
     * SDK是否已经被初始化
     */
    public static boolean initialized = false;

    /**
     * 错误信息
     */
    public static String errorMessage = "";

    /**
     * 用户信息
     */
    public static String userInfo;

    /**
     * 游戏方通知回调地址
     */
    public static String notifyUrl;

    /**
     * log记录是否开启
     */
    public static boolean logEnabled = false;

    /**
     * 特性列表
     */
    public static HashMap<String, Boolean> featureFlags = new HashMap();


    static {
        // The keys match SHOW_COUNTRY_CHOICE_KEY and SHOW_PRODUCT_LIST_KEY; by default the country
        // choice is hidden and the product list is shown.
        featureFlags.put("show_country_choice", false);
        featureFlags.put("show_product_list", true);
    }

    /**
     * Reuses the stored unique id and builds a new one only when the stored value is empty, then
     * saves it, so later launches get the same id while that stored value lasts. The utdid
     * parameter hides the static field of the same name.
     */
    public static void initUtdid(final Context mContext, String utdid) {
        uniqueId = com.brivovia.payment.lib.store.SdkPreferences.getInstance().getUniqueId();
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = buildDeviceId(mContext, utdid);
            com.brivovia.payment.lib.store.SdkPreferences.getInstance().saveUniqueId(uniqueId);
        }

        SdkState.uniqueId = uniqueId;
    }

    /**
     * Hashes the utdid and install time joined by a dash, so utdid "abc" with install time "1700"
     * is hashed as "abc-1700"; a null utdid goes in as the text "null".
     */
    private static String buildDeviceId(Context context, String utdid) {
        String installTime = PhoneUtil.getInstallTime(context);
        return CryptoUtil.hash(utdid + "-" + installTime);
    }

    /**
     * Bundle.getString gives null for a missing key, so each absent key overwrites the earlier
     * value with null, and absent booleans become false. The default platform is used only when
     * the "publish_platform" key is missing, not when it is present with a null value.
     */
    private static void loadFromBundle(Bundle bundle) {

        appId = bundle.getString("app_id");
        debugMode = bundle.getBoolean("debug_mode");
        privateKey = bundle.getString("private_key");
        publicKey = bundle.getString("public_key");

        checkedPermissionM = bundle.getBoolean("checked_permission_m", false);

        bizId = bundle.getString("biz_id");
        userId = bundle.getString("userid");

        utdid = bundle.getString("utdid");
        channelId = bundle.getString("channel_id");

        language = bundle.getString("language");
        idfv = bundle.getString("idfv");
        userInfo = bundle.getString("user_info");
        notifyUrl = bundle.getString("notify_url");
        appEnvId = bundle.getString("app_env_id");
        if (bundle.containsKey("publish_platform")) {
            publishPlatform = bundle.getString("publish_platform");
        } else {
            publishPlatform = defaultPublishPlatform;
        }

        // An empty or missing "language" falls back to the device locale, for example "zh-Hans".
        if (TextUtils.isEmpty(language)) {
            language = getDeviceLanguage();
        }
    }

    /**
     * The order matters. Context must be set first because initCountry reads preferences through
     * it. loadFromBundle runs before the channel check so a channel id from the Bundle wins.
     * operatorCode must be read before initCountry, which needs it for its MCC fallback. The
     * bundle must not be null, because loadFromBundle reads from it directly.
     */
    public static void init(final Context mContext, Bundle bundle) {
        context = mContext;
        Logs.d(LOG_TAG, "开始初始化设备信息...");
        sdkVersion = "2.2.0";
        loadFromBundle(bundle);

        operatorCode = PhoneUtil.getOperator(mContext);
        deviceInfo = DeviceUtil.getDeviceInfo(mContext);
        screenInfo = EnvUtil.getScreenInfo(mContext);
        simInfo = NetworkUtil.getSimInfo(mContext);
        ipAddress = EnvUtil.getIpAddress(mContext);
        // The numeric network type code is stored as its decimal string.
        networkType = Integer.toString(NetworkUtil.getNetworkType(mContext));

        if (TextUtils.isEmpty(channelId)) {
            // Reached only when the Bundle gave no "channel_id".
            channelId = ChannelResolver.getChannelId(mContext);
        }
        // Runs before initCountry so that CountryHelper has loaded its data before getCountryByMcc
        // is called.
        initServices(mContext);

        initCountry(bundle);

        Logs.d(LOG_TAG, "设备信息初始化完毕.");
    }

    /**
     * Tries four sources in order until one gives a non-empty country: the Bundle's "country_id",
     * the "countryCode" entry in the "Init" preferences, the MCC from the operator code, and the
     * default locale's country.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void initCountry(Bundle bundle) {
        String countryId = bundle.getString("country_id");

        if (TextUtils.isEmpty(countryId)) {
            SharedPreferences preferences = context.getSharedPreferences("Init", Context.MODE_PRIVATE);
            countryId = preferences.getString("countryCode", "");
        }

        // 根据运营商代码的前三位（MCC）推断国家
        if (TextUtils.isEmpty(countryId) && operatorCode != null && operatorCode.length() > 3) {
            // For operator "40445", the first three characters "404" are parsed to 404 and looked
            // up. A non-numeric prefix throws NumberFormatException, which is printed and leaves
            // countryId empty. The length check needs at least four characters.
            try {
                countryId = CountryHelper.getCountryByMcc(Integer.valueOf(operatorCode.substring(0, 3)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(countryId)) {
            // The locale country can itself be empty, and then setCountryVars is skipped and the
            // country variables keep their current values.
            countryId = Locale.getDefault().getCountry();
        }

        if (!TextUtils.isEmpty(countryId)) {
            IShareVarsOperater.setCountryVars(countryId);
        }
        DebugLog.log("GlobalVars", "init", "国家：" + countryId);
    }

    /**
     * On API 21 and later a script is appended, so "zh" with script "Hans" gives "zh-Hans".
     * Earlier versions, or a locale with no script, give only the language code.
     */
    private static String getDeviceLanguage() {
        String lang = Locale.getDefault().getLanguage();

        // 获取语言的脚本信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String script = Locale.getDefault().getScript();
            if (!TextUtils.isEmpty(script)) {
                lang = lang + "-" + script;
            }
        }

        return lang;
    }

    /**
     * Both loads share one try block, so if LocaleStrings throws, CountryHelper is not loaded. The
     * error is printed and init carries on.
     */
    private static void initServices(Context context) {
        try {
            LocaleStrings.getInstance(context).load();
            CountryHelper.getInstance(context).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据Bundle恢复静态字段
     */
    public static void restoreFields(Bundle bundle) {
        // A null Bundle leaves every field as it is.
        if (bundle == null) {
            return;
        }
        try {
            // Only static, non-final fields are restored, so constants such as LOG_TAG and the key
            // names are skipped.
            Field[] fields = GlobalVars.class.getDeclaredFields();
            int mod;
            for (Field field : fields) {
                mod = field.getModifiers();
                Class fieldType = field.getType();
                String fieldName = field.getName();

                // 静态变量反射
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    // A primitive whose key is missing is reset to 0 or false, so a Bundle without
                    // "initialized" sets initialized to false.
                    if (fieldType.isPrimitive()) {
                        //反射普通类型
                        if (fieldType.equals(int.class)) {
                            field.setInt(null, bundle.getInt(fieldName, 0));
                        } else if (fieldType.equals(boolean.class)) {
                            field.setBoolean(null, bundle.getBoolean(fieldName, false));
                        } else if (fieldType.equals(byte.class)) {
                            field.setByte(null, bundle.getByte(fieldName, (byte) 0));
                        } else if (fieldType.equals(char.class)) {
                            field.setChar(null, bundle.getChar(fieldName, (char) 0));
                        } else if (fieldType.equals(short.class)) {
                            field.setShort(null, bundle.getShort(fieldName, (short) 0));
                        } else if (fieldType.equals(float.class)) {
                            field.setFloat(null, bundle.getFloat(fieldName, 0.0F));
                        } else if (fieldType.equals(double.class)) {
                            field.setDouble(null, bundle.getDouble(fieldName, 0.0D));
                        } else if (fieldType.equals(long.class)) {
                            field.setLong(null, bundle.getLong(fieldName, 0L));
                        }
                    } else if (fieldType.equals(String.class)) {
                        // A missing key sets the String field to null.
                        field.set(null, bundle.getString(fieldName));
                    } else if (Serializable.class.isAssignableFrom(fieldType)) {
                        // Fields such as the featureFlags HashMap are restored here. Handler,
                        // Context and List fields fail both type checks and keep their current
                        // values. Any exception ends the loop silently, so fields not yet reached
                        // keep their old values.
                        field.set(null, bundle.getSerializable(fieldName));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
