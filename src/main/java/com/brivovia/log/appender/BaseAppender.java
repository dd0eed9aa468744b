/*
 * Base for appenders that hold a formatter and an optional encoder. It offers two encodings:
 * formatAndEncode runs the formatter and then the pluggable encoder, while nativeEncode passes
 * text through the native encode call.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.payment.sdk.NativeApi;
import com.brivovia.sdk.core.log.LogAppender;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogEncoder;
import com.brivovia.sdk.core.log.LogEvent;
import com.brivovia.sdk.core.log.LogFormatter;

import java.io.UnsupportedEncodingException;

/**
 * 日志输出基类
 */
public abstract class BaseAppender implements LogAppender {

    /**
     * Null means formatAndEncode returns an empty string.
     */
    protected LogFormatter formatter;

    /**
     * Optional; when null, formatted text passes through unchanged.
     */
    protected LogEncoder encoder;

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public void setEncoder(LogEncoder encoder) {
        this.encoder = encoder;
    }

    protected String formatAndEncode(LogConfig config, LogEvent logEvent) {
        String result;
        if (formatter == null) {
            result = "";
        } else {
            String log = formatter.format(config, logEvent);
            result = applyEncoder(log);
        }
        return result;
    }

    String applyEncoder(String log) {
        // Skips encryption for null or empty text and when no encoder is set, returning the input
        // as is.
        return (TextUtils.isEmpty(log) || encoder == null) ? log : encoder.encrypt(log);
    }

    /**
     * Encodes the UTF-8 bytes through NativeApi.m9encode and reads the result back as UTF-8; empty
     * input or an encoding failure yields "".
     */
    String nativeEncode(String log) {
        if (!TextUtils.isEmpty(log)) {
            try {
                byte[] encode = NativeApi.m9encode(log.getBytes("UTF-8"));
                return new String(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
