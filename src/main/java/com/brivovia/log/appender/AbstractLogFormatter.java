/*
 * Base for log formatters that wrap entries into one JSON envelope with keys base, type, userid,
 * data and cty. The format method wraps a single event through formatEvents, while formatArray
 * first turns an array of stored strings back into JSON objects and wraps them through formatLogs.
 * Subclasses supply the base info and the per-entry layout. Any error while filling the envelope
 * is printed and a partial envelope is returned.
 */
package com.brivovia.log.appender;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.sdk.core.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLogFormatter implements LogFormatter {

    /**
     * Written into the envelope as a string, for example 3 becomes "3".
     */
    private final int logType;

    public AbstractLogFormatter(int logType) {
        super();
        this.logType = logType;
    }

    @Override
    public String format(LogConfig config, LogEvent logEvent) {
        JSONObject log = new JSONObject();

        try {
            log.put("base", buildBaseInfo(config.getProxy()).toString());
            List<LogEvent> logList = new ArrayList<>();
            logList.add(logEvent);
            JSONArray data = formatEvents(logList);
            log.put("type", "" + logType);
            log.put("userid", config.getProxy().getUserId());
            log.put("data", data.toString());
            log.put("cty", SdkState.countryName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return log.toString();
    }

    @Override
    public String formatArray(LogConfig config, JSONArray jsonArray) throws JSONException {
        List<JSONObject> jsonLogArrList = parseJsonLogs(jsonArray);
        JSONObject log = new JSONObject();

        if ((null != jsonLogArrList) && (!jsonLogArrList.isEmpty())) {

            try {
                log.put("base", buildBaseInfo(config.getProxy()).toString());
                JSONArray data = formatLogs(jsonLogArrList);
                log.put("type", "" + logType);
                log.put("userid", config.getProxy().getUserId());
                log.put("data", data.toString());
                log.put("cty", SdkState.countryName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return log.toString();
    }

    @Deprecated
    private List<LogEvent> parseEvents(JSONArray jsonArray) throws JSONException {
        List<LogEvent> logEventArrList = null;
        if (jsonArray != null) {
            logEventArrList = new ArrayList<>();
            JSONObject jsonLog = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                String encodeStr = jsonArray.getString(i);
                // Tries decrypt first and, if that or the JSON parse throws, falls back to decode;
                // if the fallback also fails, the exception propagates and aborts the whole batch.
                try {
                    encodeStr = LogConfig.crypto.decrypt(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogConfig.crypto.decode(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                }
                LogEvent event = new LogEvent();
                event.setClassName(jsonLog.getString("class"));
                event.setCode(jsonLog.optString("code"));
                event.setLevel(jsonLog.optInt("level"));
                event.setErrTime(jsonLog.optString("errtime"));
                event.setDetail(jsonLog.optString("detail"));
                event.setMessage(jsonLog.optString("msg"));
                event.setNetwork(jsonLog.optString("network"));
                event.setGameId(jsonLog.optString("gameid"));

                logEventArrList.add(event);
            }
        }
        return logEventArrList;
    }

    private List<JSONObject> parseJsonLogs(JSONArray jsonArray) throws JSONException {
        // Returns null for a null array and an empty list for an empty array; the caller treats
        // both as nothing to format.
        List<JSONObject> jsonLogArrList = null;
        if (jsonArray != null) {
            jsonLogArrList = new ArrayList<>();
            JSONObject jsonLog = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                String encodeStr = jsonArray.getString(i);
                try {
                    // Same decrypt-then-decode fallback as parseEvents; an entry that neither way
                    // can parse throws JSONException out of formatArray.
                    encodeStr = LogConfig.crypto.decrypt(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogConfig.crypto.decode(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                }

                jsonLogArrList.add(jsonLog);
            }
        }
        return jsonLogArrList;
    }

    /**
     * Builds one output entry per stored JSON log; the result becomes the envelope's data text.
     */
    protected abstract JSONArray formatLogs(List<JSONObject> jsonLogList);

    /**
     * Supplies the envelope's base object, which format and formatArray store as JSON text.
     */
    protected abstract JSONObject buildBaseInfo(LogConfig.ConfigProxy config);

    /**
     * Single-event path used by format; subclasses may return null here, and format then fails
     * inside its catch block, leaving data unset.
     */
    protected abstract JSONArray formatEvents(List<LogEvent> logEvents);

}
