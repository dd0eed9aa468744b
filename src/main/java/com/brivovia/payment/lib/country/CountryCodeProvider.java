/*
 * Lazily created singleton that reports the device's country as an upper-case code.
 */
package com.brivovia.payment.lib.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;

import java.util.Locale;

/**
 * 设备所在国家：SIM 国家，否则网络国家，否则系统区域。
 */
public class CountryCodeProvider {

    private static CountryCodeProvider instance;

    /**
     * The synchronized check means concurrent first calls still create only one instance.
     */
    public static synchronized CountryCodeProvider getInstance() {
        if (instance == null) {
            instance = new CountryCodeProvider();
        }
        return instance;
    }

    /**
     * Tries the SIM country first, then the network country, then the default locale's country.
     */
    public String getCountryVars() {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) GlobalVars.context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
            // A missing telephony service or a null context ends up here, and the locale fallback
            // below still runs.
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing the same on any device locale, so "in" becomes "IN". A null
        // result becomes "".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
