package com.brivovia.sdk.core.log;

import android.content.Context;
import android.os.Build;

import com.brivovia.common.settings.SdkState;
import com.brivovia.log.appender.LogCipher;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Settings of the logging pipeline: the log folder, the free space it needs, the debug flag,
 * and the device/app values the formatters report (through {@link ConfigProxy}).
 */
public class LogConfig {

    /**
     * One thread for every file write and upload, so records are appended one at a time.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-log");
            t.setDaemon(true);
            return t;
        }
    });

    public static LogEncoder crypto = new LogCipher();

    /**
     * Result of the last file upload.
     */
    public static volatile boolean uploadSuccess;

    /**
     * Below this many free bytes nothing is written to the log folder.
     */
    static final long MIN_FREE_BYTES = 1024L * 1024L;

    private volatile String folderPath;
    private volatile boolean debug;
    private final ConfigProxy proxy = new ConfigProxy();

    /**
     * The config of the running pipeline, handed to the formatters of a file upload.
     */
    public static LogConfig getCurrent() {
        return DebugLog.getInstance().getLogConfig();
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public ConfigProxy getProxy() {
        return proxy;
    }

    /**
     * The free-space limit; read with getLimit().
     */
    public LogConfig getSizeLimit() {
        return this;
    }

    public long getLimit() {
        return MIN_FREE_BYTES;
    }

    /**
     * The output settings; read with isDebug().
     */
    public LogConfig getSettings() {
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Device and app values for the report base info, read from SdkState when asked.
     */
    public class ConfigProxy {

        public String getUserId() {
            return SdkState.userId;
        }

        public long getAvailableSize() {
            String path = folderPath;
            return path == null ? 0L : new File(path).getUsableSpace();
        }

        public String getOs() {
            return SdkState.platform;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Apps can't read the MAC address (Android 6 and later).
         */
        public String getMac() {
            return null;
        }

        public String getDeviceId() {
            return SdkState.deviceId;
        }

        public String getUtdid() {
            return SdkState.utdid;
        }

        /**
         * SIM identifiers need a privileged permission; the SDK reports none.
         */
        public String getIccid() {
            return null;
        }

        public String getImsi() {
            return "";
        }

        /**
         * Nothing in the SDK holds a ci value; the key is left out.
         */
        public String getCi() {
            return null;
        }

        public String getBizId() {
            return SdkState.bizId;
        }

        public String getAppId() {
            return SdkState.appId;
        }

        public String getGameSdkVersion() {
            return SdkState.appKey;
        }

        public Context getContext() {
            return SdkState.appContext;
        }

        public String getChannelId() {
            return SdkState.channelId;
        }

        public String getAppVersion() {
            return SdkState.appVersionCode;
        }
    }
}
