/*
 * Streams a URL to a local file with HttpURLConnection and passes each chunk to optional progress
 * and data callbacks. Two guards stop duplicate writers: a process-wide set of URLs in flight, and
 * an exclusive file lock on the destination. Once a URL is claimed, every exit releases the lock,
 * closes the streams and connection, and frees the URL. Failures return false and call onFailure
 * when a progress callback is given.
 */
package com.brivovia.upgrade.download;

import com.brivovia.common.io.IoUtils;
import com.brivovia.upgrade.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Downloader {

    public static final String TAG = "Downloader";

    private static final int TIMEOUT_MS = 20000;

    /**
     * These are the URLs being downloaded in this process. Add returns false for a URL already
     * present, which refuses a second concurrent download of it.
     */
    private static Set<String> activeUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * This is a plain download with neither callback.
     */
    public static boolean download(String url, String path, String destName) {
        return downloadWithCallbacks(url, path, destName, null, null);
    }

    /**
     * onProgress gets the running byte total, not a percentage. For example, chunks of 4096, 4096
     * and 1808 bytes give 4096, 8192 and 10000.
     */
    public interface ProgressCallback {
        void onStart();
        void onProgress(int progress);
        /*
         * Called once a download ends well
         */
        void onFinish();
        /*
         * Called once a download fails
         */
        void onFailure();
    }

    /**
     * Each chunk arrives in the same buffer, which the next read reuses, so onData must use the
     * data before it returns. onFinish runs once after the last chunk, and only on success.
     */
    public interface DataFilter {
        void onData(byte[] data, int offset, int len);
        void onFinish();
    }

    public static boolean downloadWithCallbacks(String url, String path, String destName, ProgressCallback progressCallback, DataFilter dataFilter) {
        Logger.debug(TAG, String.format("HTTP后台下载：url=%s,saveTo: %s", url, destName));

        // onStart fires before any check, so a callback may see onStart followed directly by
        // onFailure.
        if (progressCallback != null) {
            progressCallback.onStart();
        }

        File pathFile = new File(path);

        /*
         * Create download path if not exist
         */
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                Logger.warn(TAG, 8001, "创建下载目录失败");

                if (progressCallback != null) {
                    progressCallback.onFailure();
                }

                return false;
            }
        }

        // The URL is claimed only after the directory exists, and from here the finally block
        // frees it.
        if (!activeUrls.add(url)) {
            Logger.debug(TAG, "已经存在下载");

            if (progressCallback != null) {
                progressCallback.onFailure();
            }

            return false;
        }

        File dest = new File(destName);
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        FileLock fileLock = null;

        try {
            // Append mode, so a file that another process holds is not cut before the lock check
            fos = new FileOutputStream(dest, true);

            /*
             * Check if the file has be locked
             */
            FileChannel channel = fos.getChannel();
            // tryLock returns null instead of waiting when another process holds the lock.
            fileLock = channel.tryLock();
            if (fileLock == null || !fileLock.isValid()) {
                Logger.debug(TAG, "下载文件已经被其他线程/进程锁定");

                if (progressCallback != null) {
                    progressCallback.onFailure();
                }

                return false;
            }
            Logger.debug(TAG, "获取下载文件锁成功");
            // Old content is cleared only after the lock is held.
            channel.truncate(0);

            // An HTTP error status makes getInputStream throw, so it lands in the catch.
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            // Both timeouts are 20 seconds, and a stalled connect or read throws into the catch.
            connection.setReadTimeout(TIMEOUT_MS);

            Logger.debug(TAG, "下载开始: " + destName);

            is = connection.getInputStream();

            byte[] buffer = new byte[4096];
            int downloadSize = 0;

            for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
                downloadSize = downloadSize + len;
                fos.write(buffer, 0, len);

                if (dataFilter != null) {
                    dataFilter.onData(buffer, 0, len);
                }

                if (progressCallback != null) {
                    progressCallback.onProgress(downloadSize);
                }
            }

            fos.flush();

            if (progressCallback != null) {
                progressCallback.onFinish();
            }

            if (dataFilter != null) {
                dataFilter.onFinish();
            }
            Logger.debug(TAG, "下载成功: " + destName);

            return true;

        } catch (Exception e) {
            if (progressCallback != null) {
                progressCallback.onFailure();
            }

            e.printStackTrace();
            // A failed download leaves no partial file behind.
            dest.delete();
            Logger.error(TAG, 8012, e.getMessage());
            return false;
        } finally {
            // Cleanup errors are only logged, so the URL is still released below.
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(is);
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable e) {
                Logger.error(TAG, 8012, e.getMessage());
                e.printStackTrace();
            }
            // This runs on every return after the URL was claimed, including the lock failure.
            activeUrls.remove(url);
        }
    }
}
