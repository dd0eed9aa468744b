package com.brivovia.payment.lib.sign;

import com.brivovia.payment.lib.util.QueryStringBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the string a request is signed on: "k=v" pairs joined with "&", keys sorted ascending,
 * raw values, null values left out (QueryStringBuilder's format).
 */
public class ParamSigner {

    /** The only secure mode the gateway answers in; replies in any other mode are refused. */
    public static final String RSA_MODE = "RSA";

    /** The secure_mode every request carries (CommonParams). */
    public static String secureMode = RSA_MODE;

    /**
     * @param params      the request params, without "sign"
     * @param excludeKeys keys left out of the string, or null
     * @param sort        sort the keys; false keeps the map's own order
     */
    public static String buildSignString(Map<String, String> params, Collection<String> excludeKeys, boolean sort) {
        Map<String, String> kept = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (excludeKeys == null || !excludeKeys.contains(entry.getKey())) {
                    kept.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (sort) {
            return QueryStringBuilder.build(kept);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : kept.entrySet()) {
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
