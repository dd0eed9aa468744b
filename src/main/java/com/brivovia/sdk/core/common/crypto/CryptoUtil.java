package com.brivovia.sdk.core.common.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM text encryption (Base64 text out) and hashing.
 */
public class CryptoUtil {

    public static final String ENCRYPT_KEY = "bv-sdk-log-key-1";
    public static final String DECRYPT_KEY = ENCRYPT_KEY;

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    /**
     * Base64 of a random IV followed by the AES-GCM ciphertext of the UTF-8 text; null on failure.
     */
    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_BYTES];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Undoes encrypt. Throws IllegalArgumentException for text that encrypt did not make with this
     * key (the tag check fails), so a reader can try another decoding on the same text.
     */
    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException("not encrypted with this key", e);
        }
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] k = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, k, 0, 16);
        return new SecretKeySpec(k, "AES");
    }
}
