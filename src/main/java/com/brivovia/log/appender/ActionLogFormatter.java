/*
 * Formats stored action and statistic logs, tagged with the stat log type, into entries for the
 * envelope built by AbstractLogFormatter. Each entry copies the stored fields, adds the formatting
 * time, app version and network name, the detail, and, when resultCode is 1, a game id.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.log.util.LogFileUtil;
import com.brivovia.sdk.core.log.DebugLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogFormatter extends BaseJsonFormatter {

    public ActionLogFormatter() {
        super(DebugLog.TYPE_STAT);
    }

    @Override
    protected String getTag() {
        // Used as the key under which the stored msg is placed in each entry.
        return "acts";
    }

    @Override
    protected JSONArray formatLogs(List<JSONObject> jsonLogList) {
        JSONArray data = new JSONArray();

        for (JSONObject log : jsonLogList) {
            JSONObject jsonLog = new JSONObject();
            try {
                jsonLog.put("code", log.opt("code"));
                // ct keeps the event's original time, while errtime below is overwritten with the
                // moment of formatting.
                jsonLog.put("ct", log.opt("errtime"));
                jsonLog.put(getTag(), log.opt("msg"));
                jsonLog.put("class", log.opt("class"));
                jsonLog.put("network", log.opt("network"));
                jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
                // Combines version and network, for example version 12 on wifi gives "12(wifi)",
                // using whatever name NetworkUtil reports.
                jsonLog.put("apn", SdkState.appVersionCode + "(" + NetworkUtil.getNetworkName(SdkState.appContext) + ")");
                jsonLog.put("runtime", log.opt("runtime"));
                putDetail(log.optString("detail"), jsonLog);

                // The game id is emitted only when resultCode is 1, and the stored id takes
                // precedence over the app id.
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(log.optString("gameid"))) {
                        jsonLog.put("gameid", SdkState.appId);
                    } else {
                        jsonLog.put("gameid", log.optString("gameid"));
                    }
                }
                // If any put throws, the entry is skipped rather than added half-filled.
                data.put(jsonLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return data;
    }

    @Deprecated
    @Override
    protected JSONArray formatEvents(List<LogEvent> logEventArrList) {
        JSONArray data = new JSONArray();

        for (LogEvent event : logEventArrList) {
            JSONObject jsonLog = new JSONObject();
            try {
                jsonLog.put("code", event.getCode());
                jsonLog.put("ct", event.getErrTime());
                jsonLog.put(getTag(), event.getMessage());
                jsonLog.put("detail", event.getDetail());
                jsonLog.put("class", event.getClassName());
                jsonLog.put("network", event.getNetwork());
                jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
                putDetail(event.getDetail(), jsonLog);
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(SdkState.appId);
                    }
                    jsonLog.put("gameid", event.getGameId());
                }
                data.put(jsonLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return data;
    }
}
