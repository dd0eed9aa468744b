/*
 * Fills a static SparseArray once, at class load, keyed by the numeric MCC; a lookup for a code
 * not in the table gets null from SparseArray.get.
 */
package com.brivovia.sdk.core.common.util;

import android.util.SparseArray;

/**
 * Mobile country code (the first three IMSI digits) to ISO 3166 country code.
 */
public class CountryCodes {

    public static final SparseArray<String> MCC_TO_ISO = new SparseArray<String>();

    static {
        // Each entry is "mcc:iso", and several MCCs can share a country, as 310, 311 and 312 all
        // map to us.
        String[] table = {
                "202:gr", "204:nl", "206:be", "208:fr", "214:es", "222:it", "226:ro", "228:ch",
                "232:at", "234:gb", "235:gb", "238:dk", "240:se", "242:no", "244:fi", "250:ru",
                "255:ua", "260:pl", "262:de", "268:pt", "272:ie", "286:tr", "302:ca", "310:us",
                "311:us", "312:us", "334:mx", "404:in", "405:in", "410:pk", "413:lk", "414:mm",
                "415:lb", "416:jo", "418:iq", "419:kw", "420:sa", "422:om", "424:ae", "425:il",
                "427:qa", "432:ir", "440:jp", "441:jp", "450:kr", "452:vn", "454:hk", "455:mo",
                "456:kh", "457:la", "460:cn", "466:tw", "470:bd", "502:my", "505:au", "510:id",
                "515:ph", "520:th", "525:sg", "530:nz", "602:eg", "603:dz", "604:ma", "605:tn",
                "621:ng", "639:ke", "655:za", "722:ar", "724:br", "730:cl", "732:co", "716:pe"
        };
        for (String entry : table) {
            String[] kv = entry.split(":");
            // E.g. "262:de" splits into "262" and "de" and stores 262 → de. SparseArray keeps its
            // keys sorted itself, so table order does not matter, but a non-numeric key would
            // throw during class initialisation.
            MCC_TO_ISO.put(Integer.parseInt(kv[0]), kv[1]);
        }
    }
}
