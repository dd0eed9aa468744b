/*
 * Base for the JSON upload formatters: buildBaseInfo builds a fresh report header through
 * ReportInfoCollector on each call, subclasses supply the tag, and putDetail spreads a detail
 * string into the record's fields.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.log.collect.ReportInfoCollector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonFormatter extends AbstractLogFormatter
{
    public BaseJsonFormatter(int logType) {
        super(logType);
    }

    @Override
    protected JSONObject buildBaseInfo(LogConfig.ConfigProxy proxy) {
        final ReportInfoCollector base = new ReportInfoCollector();
        return base.collect(proxy);
    }

    protected abstract String getTag();

    /**
     * Parses "k1=v1&k2=v2" into jsonLog, so "a=1&b=2" adds a:"1" and b:"2". A part without "=" or
     * with an empty value ("a=") is skipped, "a=1=2" keeps only "1", and a repeated key keeps its
     * last value.
     */
    protected void putDetail(String detailLog, JSONObject jsonLog) throws JSONException {
        if (!TextUtils.isEmpty(detailLog)) {
            final String[] set = detailLog.split("&");

            if (set.length > 0) {
                for (final String s : set) {
                    final String[] keyValue = s.split("=");
                    if (keyValue.length > 1) {
                        jsonLog.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
    }
}
