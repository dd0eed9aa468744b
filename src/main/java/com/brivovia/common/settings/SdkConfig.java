/*
 * Build-time constants: version name, suffix and code, build type, debug switch, package name, and
 * the API and log endpoints that DefaultConfig copies into its own reassignable fields.
 */
package com.brivovia.common.settings;

public final class SdkConfig {
    public static final String VERSION_NAME = "2.2.0";
    public static final String VERSION_SUFFIX = "";
    public static final int VERSION_CODE = 2200;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME ="com.brivovia.apmsdk.framework.common";

    public static final String ACCESS_URL = "https://a.paysdk.example/sdk/api.htm";
    public static final String LOG_URL = "https://l.paysdk.example/sdk/logv3.htm";
}
