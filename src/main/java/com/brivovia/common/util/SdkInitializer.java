package com.brivovia.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.common.settings.PrefsHelper;

/**
 * First-run bookkeeping: records when the SDK was first used (reported as first_used_t).
 */
public class SdkInitializer {

    public static void init(Context context) {
        if (TextUtils.isEmpty(PrefsHelper.getString(context, PrefsHelper.KEY_FIRST_USED))) {
            PrefsHelper.saveString(context, PrefsHelper.KEY_FIRST_USED, String.valueOf(System.currentTimeMillis()));
        }
    }
}
