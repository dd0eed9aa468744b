/*
 * Writes log events to a named file in the configured log folder and decides when that file is
 * handed off for upload. append queues the write on a shared executor, and appendNow writes on the
 * calling thread. When the internal storage is too full, old logs are cleaned and the write is
 * retried once, with the network appender as the last fallback. Each event is serialized to JSON,
 * natively encoded, and appended; after each write, a matching filter triggers a rename to an
 * upload name and notifies the uploader.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.common.settings.SdkState;
import com.brivovia.payment.lib.util.NetworkUtil;
import com.brivovia.common.settings.runtime.RuntimeFlags;
import com.brivovia.sdk.core.log.LogAppender;
import com.brivovia.sdk.core.log.LogCleaner;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.sdk.core.log.LogFileListener;
import com.brivovia.log.collect.RuntimeInfoCollector;
import com.brivovia.log.util.LogFileUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件日志输出
 */
public class FileAppender extends BaseAppender {

    private static final String TAG = "FileAppender";

    /**
     * Static and shared by all instances, so every file write from append runs on this one
     * executor.
     */
    private static Executor executor = LogConfig.executor;

    /**
     * Package-private hook to replace the shared executor for every instance.
     */
    static void setExecutor(Executor executor) {
        FileAppender.executor = executor;
    }

    /**
     * 日志文件名称
     */
    String fileName;

    /**
     * 判定是否上传日志文件
     */
    private PathFilter filter;

    /**
     * 网络发送
     */
    private LogAppender networkAppender;

    /**
     * 文件上传器
     */
    private LogFileListener uploader;

    public void setFilter(PathFilter filter) {
        this.filter = filter;
    }

    public PathFilter getFilter() {
        return filter;
    }

    public void setNetworkAppender(LogAppender networkAppender) {
        this.networkAppender = networkAppender;
    }

    public void setUploader(LogFileListener uploader) {
        this.uploader = uploader;
    }

    public LogFileListener getUploader() {
        return uploader;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void append(final LogConfig context, final LogEvent logEvent) {
        // Write errors are printed inside the task so they do not escape onto the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLog(context, true, logEvent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void appendNow(LogConfig context, LogEvent logEvent) {
        try {
            writeLog(context, true, logEvent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * needClear allows exactly one cleanup-and-retry; the retry passes false, so recursion stops
     * after two levels.
     */
    private void writeLog(LogConfig context, boolean needClear, LogEvent logEvent) {
        String internalLogFolderPath = context.getFolderPath();

        String logFolder = null;

        // The folder is used only if free space strictly exceeds the configured limit; a null
        // folder path counts as no space.
        if (internalLogFolderPath != null) {
            long internalAvailable = context.getProxy().getAvailableSize();
            long internalLimit = context.getSizeLimit().getLimit();
            if (internalAvailable > internalLimit) {
                logFolder = internalLogFolderPath;
            }
        }

        if (logFolder == null) {
            Log.w(TAG, "没有可用存储空间");
            if (needClear) {
                Log.d(TAG, "开始旧日志检查删除");
                // Deletes logs dated more than one day before now, then retries the write once.
                LogCleaner.cleanOldLogs(context, new OffsetDaysFileFilter(new Date(), 1));
                writeLog(context, false, logEvent);
            } else {
                // If space is still short after cleanup, the event goes to the network appender,
                // or is dropped if none is set.
                if (networkAppender != null) {
                    networkAppender.append(context, logEvent);
                }
            }
        } else {
            String logFileName = logFolder + File.separator + fileName;
            String log = formatLogEvent(logEvent);
            // A null result, from a missing event or an empty message, writes nothing and skips
            // the upload check.
            if (!TextUtils.isEmpty(log)) {
                LogFileUtil.writeLog(logFileName, log);

                // Upload needs a filter, a filter match on the file path and an uploader;
                // otherwise the file keeps growing under its name.
                if (filter != null && filter.matches(logFileName) && uploader != null) {
                    //每次都检查清理
                    LogCleaner.checkLogs(context);
                    String uploadLogFileName = LogFileUtil.buildUploadFileName(logFileName);
                    // Renaming moves the current contents aside, so the next write starts a fresh
                    // file under fileName.
                    boolean renameSuccess = new File(logFileName).renameTo(new File(uploadLogFileName));
                    if (renameSuccess) {
                        // The uploader is told only after a successful rename, so it never
                        // receives a path that does not exist.
                        uploader.onFileReady(uploadLogFileName);
                    } else {
                        Log.e(TAG, "重命名文件失败 from:" + logFileName + " to:" + uploadLogFileName);
                    }
                }
            }
        }
    }

    /**
     * Builds one JSON line for an event and returns it natively encoded, or null when there is no
     * event or message.
     */
    private String formatLogEvent(LogEvent logEvent) {
        String result;
        JSONObject json = new JSONObject();
        if (logEvent != null && !TextUtils.isEmpty(logEvent.getMessage())) {
            // The class field joins module and action with an underscore, which the crash
            // formatter later checks for "JNI".
            String realTag = logEvent.getModule() + "_" + logEvent.getAction();
            try {
                json.put("class", realTag);
                json.put("msg", logEvent.getMessage());
                json.put("detail", logEvent.getDetail());
                json.put("code", logEvent.getCode());
                json.put("level", logEvent.getLevel());
                json.put("errtime", logEvent.getErrTime());
                // Records the network at write time, not the time the event was created.
                json.put("network", NetworkUtil.getNetworkName(SdkState.appContext));
                json.put("duration", logEvent.getDuration());
                // As in the formatters, a missing game id is filled with the app id, written back
                // into the event, and emitted only when resultCode is 1.
                if (1 == SdkState.resultCode) {
                    if (TextUtils.isEmpty(logEvent.getGameId()))
                        logEvent.setGameId(SdkState.appId);
                    json.put("gameid", logEvent.getGameId());
                }

                // 级别 4、6、7 附带运行时信息
                if (4 == logEvent.getLevel() || 6 == logEvent.getLevel()
                        || 7 == logEvent.getLevel()) {
                    if (6 == logEvent.getLevel() || 7 == logEvent.getLevel()) {
                        // Levels 6 and 7 also set the process-wide fatal flag; level 4 only
                        // attaches runtime info.
                        RuntimeFlags.fatalFlag = true;
                    }
                    json.put("runtime", new RuntimeInfoCollector().collect(SdkState.appContext));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON error leaves a partial object, which is still encoded and written.
            result = nativeEncode(json.toString());
        } else {
            result = null;
        }
        return result;
    }
}
