package com.brivovia.log.appender;

import android.util.Log;

import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.sdk.core.log.DebugLog;

/**
 * Writes log events to the android logcat.
 * <p/>
 * Tag is the event tag with a "_GPS" suffix.
 */
public class LogcatAppender extends BaseAppender
{
    /**
     * Logcat writes happen on the calling thread, so appendNow simply delegates to append.
     */
    @Override
    public void append(LogConfig context, LogEvent logEvent) {
        // Levels 1, 2 and 5 reach logcat only in debug mode; warnings and errors are written
        // regardless.
        boolean isDebug = context.getSettings().isDebug();
        String realTag = logEvent.getTag() + "_GPS";

        switch (logEvent.getLevel()) {
            case 1: {
                if (isDebug)
                    Log.d(realTag, logEvent.getMessage() + ";gameID=" + logEvent.getGameId());
                break;
            }
            case 2: {
                if (isDebug)
                    Log.i(realTag, String.valueOf(logEvent.getMessage()));
                break;
            }
            // warning
            case 3: {
                // A warning with a null message is dropped, while an error with a null message is
                // written as "null" (logcat rejects a null message).
                if (null != logEvent.getMessage())
                    Log.w(realTag, logEvent.getMessage());
                break;
            }
            // error
            case 4: {
                Log.e(realTag, String.valueOf(logEvent.getMessage()));
                break;
            }
            case 5: {
                if (isDebug) {
                    // Level 5 prints only for types 2 and 3; any other type writes nothing.
                    if (DebugLog.TYPE_STAT == logEvent.getType())
                        Log.d(realTag, "action:" + logEvent.getMessage() + ";detail:" + logEvent.getDetail() + ";gameID=" + logEvent.getGameId());
                    else if (DebugLog.TYPE_MARK == logEvent.getType())
                        Log.d(realTag, "status:" + logEvent.getStatus() + ";code:" + logEvent.getCode() + ";msg:" + logEvent.getMessage() + ";duration:" + logEvent.getDuration() + ";gameID=" + logEvent.getGameId());
                }
                break;
            }
        }
    }

    @Override
    public void appendNow(LogConfig context, LogEvent logEvent) {
        append(context, logEvent);
    }
}
