/*
 * LogEncoder that encrypts and decrypts log text through CryptoUtil with its fixed keys, and
 * decodes text through NativeApi.m9decode. For encrypt and decrypt, null or empty input comes back
 * unchanged, but decode returns null for it.
 */
package com.brivovia.log.appender;

import android.text.TextUtils;

import com.brivovia.sdk.core.common.crypto.CryptoUtil;
import com.brivovia.sdk.core.log.LogEncoder;
import com.brivovia.payment.sdk.NativeApi;

import java.io.UnsupportedEncodingException;

public class LogCipher implements LogEncoder
{
    @Override
    public String encrypt(String log) {
        if (!TextUtils.isEmpty(log))
            return CryptoUtil.encrypt(log, CryptoUtil.ENCRYPT_KEY);
        else
            return log;
    }

    @Override
    public String decrypt(String log) {
        if (!TextUtils.isEmpty(log))
            return CryptoUtil.decrypt(log, CryptoUtil.DECRYPT_KEY);
        else
            return log;
    }

    @Override
    public String decode(String log) {
        if (!TextUtils.isEmpty(log)) {
            try {
                // The text goes to native decoding as UTF-8 bytes and the result is read back as
                // UTF-8; null or empty output gives null.
                byte[] baseString64 = log.getBytes("UTF-8");
                if (baseString64 != null && baseString64.length > 0) {
                    byte[] data = NativeApi.m9decode(baseString64);
                    if (data != null && data.length >= 1) {
                        return new String(data, "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
