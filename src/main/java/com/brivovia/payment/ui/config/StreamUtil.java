/*
 * Stream helpers for config files: read a whole stream as UTF-8 text, and close a stream quietly.
 */
package com.brivovia.payment.ui.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取配置文件的流工具
 */
public class StreamUtil {

    /**
     * 读出全部UTF-8文本
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads in 4 KB chunks until end of stream. The stream is left open, so the caller closes
        // it, for example with close below.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding happens once over all the bytes, so a multi-byte character split across two
        // chunks is still decoded whole.
        return out.toString("UTF-8");
    }

    /**
     * 关闭流, null 和关闭失败都忽略
     */
    public static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
