package com.brivovia.sdk.core.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns log events into the upload envelope: one event (real-time report) or the records read
 * from a rolled log file.
 */
public interface LogFormatter {

    String format(LogConfig config, LogEvent logEvent);

    String formatArray(LogConfig config, JSONArray jsonArray) throws JSONException;
}
