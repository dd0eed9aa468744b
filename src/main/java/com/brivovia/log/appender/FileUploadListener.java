/*
 * When a log file is ready, uploads it on LogConfig.executor through LogFileUtil.uploadLog,
 * passing the deleteAfterUpload flag fixed at construction. Any Throwable from the upload is
 * printed and swallowed, so it never escapes into the executor's thread.
 */
package com.brivovia.log.appender;

import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogFileListener;
import com.brivovia.log.util.LogFileUtil;

public class FileUploadListener implements LogFileListener
{
    private final boolean deleteAfterUpload;

    public FileUploadListener(boolean deleteAfterUpload) {
        this.deleteAfterUpload = deleteAfterUpload;
    }

    @Override
    public void onFileReady(final String path) {
        LogConfig.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogFileUtil.uploadLog(path, deleteAfterUpload);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }
}
