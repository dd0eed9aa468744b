package com.brivovia.payment.sdk;

import android.content.Context;

import java.io.File;
import java.util.Base64;

/**
 * The SDK's encodings, written in Java. m9encode/m9decode turn log records and stored order fields
 * into plain text and back; signData/vaildData are the transport encoding of the form field "d" of
 * every signed request and of the reply body. All four are plain, reversible Base64 encodings
 * (not encryption), shared with the gateway stand-in. requestId and mode are not part of the
 * encoding.
 */
public class NativeApi {

    private static final String VERSION = "java-1.0";

    /** The core library, inside the app's files dir once installed, and inside an upgrade zip. */
    private static final String SO_DIR = "ucpaysdk" + File.separator + "lib";
    private static final String SO_NAME = "libpaycore.so";
    private static final String LOAD_SDK_PATH = "lib" + File.separator + SO_NAME;

    /** UTF-8 bytes → Base64 text bytes. Null gives null. */
    public static byte[] m9encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.getEncoder().encode(data);
    }

    /** Base64 text bytes → the original bytes; null when the input is null or not Base64. */
    public static byte[] m9decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The request JSON as the text sent in the form field "d". */
    public static byte[] signData(int requestId, byte[] json, int mode) {
        return m9encode(json);
    }

    /** A reply body back to its JSON bytes; an empty array when the body is not in this encoding. */
    public static byte[] vaildData(int requestId, byte[] body, int mode) {
        byte[] data = m9decode(body);
        return data == null ? new byte[0] : data;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Absolute path of the installed core library; its folder is made when missing. */
    public static String getSoFullPath(Context context) {
        File dir = new File(context.getFilesDir(), SO_DIR);
        dir.mkdirs();
        return new File(dir, SO_NAME).getAbsolutePath();
    }

    /** Path of the core library inside an extracted upgrade package. */
    public static String getLoadSDKPath() {
        return LOAD_SDK_PATH;
    }
}
