package com.brivovia.sdk.core.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.common.settings.PrefsHelper;

import java.util.UUID;

public class UtdidUtils {

    private static final String KEY_UUID = "deviceUuid";

    /**
     * A random UUID made on first use and kept in the SDK preferences.
     */
    public static String getUuid(Context context) {
        String uuid = PrefsHelper.getString(context, KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsHelper.saveString(context, KEY_UUID, uuid);
        }
        return uuid;
    }
}
