/*
 * Holds defaults for the settings classes: a special action name, the bundle key for the user id,
 * and API and log endpoints copied from SdkConfig when the class loads; apiUrl and logUrl are not
 * final, so other code can reassign them.
 */
package com.brivovia.common.settings;

/**
 * Default configurations
 *
 */
public class DefaultConfig {
    /**
     * Init特殊Action
     */
    public static final String INIT_ACTION = "Init";

    public static final String USER_ID_KEY = "userid";

    public static String apiUrl = SdkConfig.ACCESS_URL;
    public static String logUrl = SdkConfig.LOG_URL;

}
