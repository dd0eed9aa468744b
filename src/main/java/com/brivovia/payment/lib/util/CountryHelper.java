/*
 * Maps a mobile country code (MCC) to a two-letter country code through one static table shared by
 * every caller. The table starts empty, so load must run before getCountryByMcc returns anything
 * but null. The getInstance singleton serves only as a handle for calling load.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;

import java.util.HashMap;

/**
 * 由运营商 MCC 推断国家代码
 */
public class CountryHelper {

    private static CountryHelper instance;
    private static final HashMap<Integer, String> MCC_COUNTRIES = new HashMap<Integer, String>();

    /**
     * The context is not used; the single instance is created lazily under the class lock.
     */
    public static synchronized CountryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CountryHelper();
        }
        return instance;
    }

    /** Fills the MCC table; getCountryByMcc answers from it. */
    public void load() {
        // Locking on the table, as getCountryByMcc also does, keeps a lookup from reading a
        // half-filled HashMap. Running load again only writes the same entries again.
        synchronized (MCC_COUNTRIES) {
            MCC_COUNTRIES.put(404, "IN");
            MCC_COUNTRIES.put(405, "IN");
            MCC_COUNTRIES.put(406, "IN");
            MCC_COUNTRIES.put(510, "ID");
            MCC_COUNTRIES.put(502, "MY");
            MCC_COUNTRIES.put(515, "PH");
            MCC_COUNTRIES.put(520, "TH");
            MCC_COUNTRIES.put(452, "VN");
            MCC_COUNTRIES.put(420, "SA");
            MCC_COUNTRIES.put(424, "AE");
            MCC_COUNTRIES.put(602, "EG");
        }
    }

    /** The country code for an MCC, null when the table doesn't know it. */
    public static String getCountryByMcc(Integer mcc) {
        // A null or unknown MCC returns null. For example, 404 returns "IN" after load and null
        // before it.
        synchronized (MCC_COUNTRIES) {
            return MCC_COUNTRIES.get(mcc);
        }
    }
}
