/*
 * Builds the JSON array for uploading mark-type events. formatEvents turns each LogEvent into a
 * record with the current time, code, status, message, an optional duration and a gameid.
 * formatLogs and getTag return null, so only event lists are formatted here.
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

public class ReportJsonFormatter extends BaseJsonFormatter
{
    public ReportJsonFormatter() {
        super(DebugLog.TYPE_MARK);
    }

    @Override
    protected String getTag() {
        return null;
    }

    @Override
    protected JSONArray formatEvents(List<LogEvent> logEventArrList) {
        final JSONArray data = new JSONArray();
        for (final LogEvent event : logEventArrList) {
            final JSONObject log = new JSONObject();
            try {
                log.put("ct", LogFileUtil.formatDate(new Date()));
                log.put("code", event.getCode());
                log.put("rs", event.getStatus());
                log.put("reason", event.getMessage());
                // Duration is sent as a string and only when positive, so 250 becomes "250" and 0
                // is left out.
                if (event.getDuration() > 0L) {
                    log.put("duration", "" + event.getDuration());
                }

                // When resultCode is 1, gameid falls back to SdkState.appId if the event's is
                // empty. The fallback is written into the event itself, so the caller's LogEvent
                // keeps it.
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(SdkState.appId);
                    }
                    log.put("gameid", event.getGameId());
                }

                data.put(log);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    @Override
    protected JSONArray formatLogs(List<JSONObject> jsonLog) {
        return null;
    }
}
