/*
 * Builds an MD5 and a byte count incrementally as downloaded chunks arrive. finish must run before
 * getDigest, which returns "" until then.
 */
package com.brivovia.upgrade.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 边下载边计算 MD5 和字节数
 */
public class Md5Computer {

    private MessageDigest digest;
    private int length = 0;
    private String result = "";

    public Md5Computer() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public void update(byte[] data, int offset, int len) {
        digest.update(data, offset, len);
        length += len;
    }

    public void finish() {
        StringBuilder sb = new StringBuilder();
        // MessageDigest.digest() resets the digest. Each byte is masked to 0..255 and printed as
        // two lowercase hex digits, giving a 32-character string.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        result = sb.toString();
    }

    public String getDigest() {
        return result;
    }

    public int getLength() {
        return length;
    }
}
