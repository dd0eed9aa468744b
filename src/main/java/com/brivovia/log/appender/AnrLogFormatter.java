/*
 * Formats stored ANR logs into envelope entries tagged with the ANR log type. The stored msg
 * becomes the stack, the level is fixed to "anr", and the duration, network, runtime and game id
 * are copied across, with the game id added only when resultCode is 1.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.log.util.LogFileUtil;
import com.brivovia.sdk.core.log.DebugLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnrLogFormatter extends BaseJsonFormatter {

    public AnrLogFormatter() {
        super(DebugLog.TYPE_ANR);
    }

    @Override
    protected String getTag() {
        // Empty because each field key is written explicitly in formatLogs.
        return "";
    }

    @Override
    protected JSONArray formatLogs(List<JSONObject> jsonLogList) {
        JSONArray data = new JSONArray();

        for (JSONObject log : jsonLogList) {
            JSONObject jsonLog = new JSONObject();
            try {
                jsonLog.put("class", log.opt("class"));
                jsonLog.put("level", "anr");
                // ct is the original event time; errtime below is the time of formatting.
                jsonLog.put("ct", log.opt("errtime"));
                jsonLog.put("stack", log.opt("msg"));
                // Duration is copied as stored and is absent when the entry has none, because opt
                // then returns null.
                jsonLog.put("duration", log.opt("duration"));
                jsonLog.put("network", log.opt("network"));
                jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
                jsonLog.put("runtime", log.opt("runtime"));
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(log.optString("gameid"))) {
                        jsonLog.put("gameid", SdkState.appId);
                    } else {
                        jsonLog.put("gameid", log.optString("gameid"));
                    }
                }

                data.put(jsonLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return data;
    }

    @Deprecated
    @Override
    protected JSONArray formatEvents(List<LogEvent> logEvent) {
        // Returns null, so ANR entries are produced only through formatArray.
        return null;
    }

}
