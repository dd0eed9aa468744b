package com.brivovia.payment.lib.locale;

import android.content.Context;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.text.PayTextMap;
import com.brivovia.payment.lib.text.PaymentTexts;

import java.util.HashMap;
import java.util.Locale;

/**
 * 界面文字：按 GlobalVars.language 选择繁体（PaymentTexts）或简体（PayTextMap）文字表。
 */
public class LocaleStrings {

    private static LocaleStrings instance;
    private static HashMap<String, String> texts = PayTextMap.texts;

    public static synchronized LocaleStrings getInstance(Context context) {
        if (instance == null) {
            instance = new LocaleStrings();
        }
        return instance;
    }

    /**
     * Traditional Chinese for Taiwan, Hong Kong, Macau or a Hant script; simplified otherwise.
     */
    public void load() {
        String lang = GlobalVars.language == null ? "" : GlobalVars.language.toLowerCase(Locale.US);
        if (lang.contains("tw") || lang.contains("hk") || lang.contains("mo") || lang.contains("hant")) {
            texts = PaymentTexts.texts;
        } else {
            texts = PayTextMap.texts;
        }
    }

    /** The text for the key; the key itself when the table lacks it. */
    public static String get(String key) {
        String text = texts.get(key);
        return text == null ? key : text;
    }
}
