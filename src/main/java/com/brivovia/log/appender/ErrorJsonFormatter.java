/*
 * Turns parsed system-type warning and error records into the JSON array for upload. formatLogs
 * copies chosen fields of each record, renames some, stamps the current time, adds a gameid and
 * spreads the detail pairs. formatEvents returns null, so only record lists are formatted here.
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

public class ErrorJsonFormatter extends BaseJsonFormatter
{
    public ErrorJsonFormatter() {
        super(DebugLog.TYPE_SYS);
    }

    /**
     * Level 3 maps to "warning" and 4 to "error", and any other value gets a suffix, e.g. a
     * missing level read by optInt as 0 gives "unknown0".
     */
    static String levelName(int level) {
        return (level == 3) ? "warning" : (level == 4) ? "error" : "unknown" + level;
    }

    @Override
    protected String getTag() {
        return "msg";
    }

    @Override
    @Deprecated
    protected JSONArray formatEvents(List<LogEvent> logEvent) {
        // should not use this formatter to format events
        return null;
    }

    @Override
    protected JSONArray formatLogs(List<JSONObject> jsonLogList) {
        JSONArray data = new JSONArray();
        for (final JSONObject log : jsonLogList) {
            JSONObject jsonLog = new JSONObject();
            try {
                jsonLog.put("code", log.opt("code"));
                // The record's own errtime goes out as "ct", and "errtime" itself is set below to
                // the time of formatting.
                jsonLog.put("ct", log.opt("errtime"));
                jsonLog.put(getTag(), log.opt("msg"));
                jsonLog.put("class", log.opt("class"));
                jsonLog.put("level", levelName(log.optInt("level")));
                jsonLog.put("network", log.opt("network"));
                jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
                jsonLog.put("runtime", log.opt("runtime"));

                // gameid is added only when SdkState.resultCode is 1, and an empty gameid in the
                // record falls back to SdkState.appId.
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(log.optString("gameid"))) {
                        jsonLog.put("gameid", SdkState.appId);
                    } else {
                        jsonLog.put("gameid", log.optString("gameid"));
                    }
                }
                // Detail pairs are put last, so a detail key such as "code" overwrites the field
                // copied above.
                putDetail(log.optString("detail"), jsonLog);
                data.put(jsonLog);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
