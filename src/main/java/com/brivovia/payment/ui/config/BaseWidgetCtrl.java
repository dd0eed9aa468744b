/*
 * Loads a widget configuration file from the app assets and parses it into a JSONObject. The asset
 * folder depends on the layout direction. readConfigJson opens the stream through openConfigAsset
 * and returns null instead of throwing on any failure.
 */
package com.brivovia.payment.ui.config;

import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.LayoutDirection;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWidgetCtrl {
    private static final String CLASS_NAME = "BaseWidgetCtrl";

    public static JSONObject readConfigJson(String configFile) {
        JSONObject dataJsonObj = null;

        InputStream configStream = null;

        try {
            // Null here means configFile was null or empty; a missing asset makes open throw
            // IOException, which the catch below handles.
            configStream = BaseWidgetCtrl.openConfigAsset(configFile);
            if (configStream == null) {
            // 配置文件路径为空
            } else {
                dataJsonObj = new JSONObject(StreamUtil.readText(configStream));
                Logs.d(CLASS_NAME, "读取控件配置文件并转json成功:" + configFile);
            }
        } catch (IOException e) {
            Logs.w(CLASS_NAME, "找不到控件配置文件:" + configFile);
        } catch (JSONException e) {
            Logs.w(CLASS_NAME, "转json异常:" + configFile);
        } finally  {
            // Placed in finally so StreamUtil.close is reached on success and after either caught
            // exception.
            StreamUtil.close(configStream);
        }
        return dataJsonObj;
    }

    public static InputStream openConfigAsset(String configFile) throws IOException {
        InputStream configStream = null;

        if (!TextUtils.isEmpty(configFile)) {
            String configDir = "uiconfig/";
            // Example: under RTL, "pay.json" opens "uiconfig_ar/pay.json", otherwise
            // "uiconfig/pay.json". GlobalVars.context must be set before this call.
            if (LayoutDirection.isRtl()) {
                configDir = "uiconfig_ar/";
            }
            configStream = GlobalVars.context.getAssets().open(configDir + configFile);
        }

        return configStream;
    }
}
