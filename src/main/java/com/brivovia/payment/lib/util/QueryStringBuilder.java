package com.brivovia.payment.lib.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The sorted "k1=v1&k2=v2" string: keys in ascending order, raw (not URL-encoded) values, entries
 * with a null value left out. A reply is verified on it, and the same string is what a request is
 * signed on (ParamSigner).
 */
public class QueryStringBuilder {

    public static String build(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
