/*
 * Builds the User-Agent string from the SDK version, the Android release, the device model and the
 * app package.
 */
package com.brivovia.sdk.core.common.http;

import android.content.Context;
import android.os.Build;

import com.brivovia.common.settings.SdkState;

public class UserAgentUtils {

    /**
     * "PaySDK/&lt;sdk version&gt; (Android &lt;release&gt;; &lt;model&gt;; &lt;package&gt;)".
     */
    public static String getUserAgent(Context context) {
        // A null context leaves the package part empty, so the string ends in "; )".
        String pkg = context == null ? "" : context.getPackageName();
        return "PaySDK/" + SdkState.SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + pkg + ")";
    }
}
