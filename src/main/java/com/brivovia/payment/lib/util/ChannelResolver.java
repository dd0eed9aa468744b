package com.brivovia.payment.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;

/**
 * 渠道号：游戏传入的 channel_id，否则取应用 manifest 的 meta-data "channel_id"。
 */
public class ChannelResolver {

    private static final String META_CHANNEL_ID = "channel_id";

    /** The channel in force: the one the game passed, else the app's own. */
    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(GlobalVars.channelId)) {
            return GlobalVars.channelId;
        }
        return getChannelId(context);
    }

    /** The app's channel from its manifest meta-data, "" when none. */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_CHANNEL_ID) != null) {
                return String.valueOf(meta.get(META_CHANNEL_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
