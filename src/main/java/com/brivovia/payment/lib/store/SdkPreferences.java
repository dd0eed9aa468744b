/*
 * Stores the SDK's unique id in a private preferences file, opened afresh on each call through
 * GlobalVars.context, which must be set first.
 */
package com.brivovia.payment.lib.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.payment.lib.global.GlobalVars;

/**
 * SDK 自身的持久数据
 */
public class SdkPreferences {

    private static final String PREF_NAME = "brivovia_sdk";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static SdkPreferences instance;

    public static synchronized SdkPreferences getInstance() {
        if (instance == null) {
            instance = new SdkPreferences();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return GlobalVars.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUniqueId() {
        return prefs().getString(KEY_UNIQUE_ID, null);
    }

    public void saveUniqueId(String uniqueId) {
        // commit writes synchronously, so the id is on disk when this returns.
        prefs().edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
    }

    /** Removes everything the SDK stored here. */
    public static void clearData() {
        // Also removes the unique id, so getUniqueId returns null afterwards.
        prefs().edit().clear().commit();
    }
}
