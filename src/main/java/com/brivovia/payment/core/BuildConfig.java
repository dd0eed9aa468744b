package com.brivovia.payment.core;

/**
 * 自动生成的配置文件
 */
public final class BuildConfig {
    /** The CORE package name in .xml */
    public static final String PACKAGE_NAME = "com.brivovia.payment.core";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    /** 版本号 */
    public static final int VERSION_CODE = 2200;

    /** 版本名 */
    public static final String VERSION_NAME = "2.2.0";

    /** 提供SDK业务服务的URL */
    public static final String API_URL = "https://a.payments.example/sdk/api.htm";

    /** 提供SDK日志上传的URL */
    public static final String LOG_URL = "https://l.payments.example/sdk/logv3.htm";

    /** SDK版本号 */
    public static final String SDK_VERSION = "2.2.0";

    /**
     * 是否调试模式
     */
    public static final Boolean DEBUG_FLAG = false;

    /** 是否调试模式 */
    public static final boolean IS_DEBUG = false;

}
