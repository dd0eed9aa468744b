/*
 * Formats stored crash logs into envelope entries tagged with the fatal log type. For native
 * crashes, whose class contains "JNI", the message is a file path and the stack is read from that
 * file; otherwise the message itself is the stack. The level is fixed to "fatal", and a game id is
 * added when resultCode is 1.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.common.settings.SdkState;
import com.brivovia.sdk.core.common.util.FileUtil;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.log.util.LogFileUtil;
import com.brivovia.sdk.core.log.DebugLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogFormatter extends BaseJsonFormatter {

    public CrashLogFormatter() {
        super(DebugLog.TYPE_FATAL);
    }

    @Override
    protected String getTag() {
        return "stack";
    }

    @Override
    protected JSONArray formatLogs(List<JSONObject> jsonLogList) {
        JSONArray data = new JSONArray();

        for (JSONObject log : jsonLogList) {
            JSONObject jsonLog = new JSONObject();
            try {
                // Required, because getString throws on a missing class and the entry is then
                // skipped through the catch below.
                String crashType = log.getString("class");
                jsonLog.put("class", crashType);
                jsonLog.put("level", "fatal");
                jsonLog.put("ct", log.opt("errtime"));
                if (crashType.contains("JNI")) {
                    // For native crashes msg is a dump path, not text, so the stack placed in the
                    // entry comes from reading that file.
                    String path = log.getString("msg");
                    String stack = FileUtil.readStackFile(path);
                    jsonLog.put(getTag(), stack);
                } else {
                    jsonLog.put(getTag(), log.opt("msg"));
                }
                jsonLog.put("network", log.opt("network"));
                jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
                // Runtime info is copied from the stored entry; FileAppender writes it for levels
                // 4, 6 and 7.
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
        // Returns null, so crash entries are produced only through formatArray.
        return null;
    }

}
