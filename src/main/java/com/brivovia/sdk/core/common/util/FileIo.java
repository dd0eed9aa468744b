package com.brivovia.sdk.core.common.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends log data to the log server: an HTTP POST of the JSON envelope.
 */
public class FileIo {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts a batch; true when the server took it (HTTP 200).
     */
    public static boolean upload(String url, String body) throws Exception {
        return post(url, body) == HttpURLConnection.HTTP_OK;
    }

    /**
     * Posts one real-time report; the answer is not checked.
     */
    public static void write(String url, String body) throws Exception {
        post(url, body);
    }

    private static int post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                FileUtil.closeQuietly(out);
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                // read the answer fully so the connection can be reused
                byte[] buf = new byte[1024];
                while (in.read(buf) > 0) {
                }
                FileUtil.closeQuietly(in);
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
