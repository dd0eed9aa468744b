package com.brivovia.sdk.core.log;

/**
 * Told about a log file that was rolled and is ready for upload.
 */
public interface LogFileListener {

    void onFileReady(String path);
}
