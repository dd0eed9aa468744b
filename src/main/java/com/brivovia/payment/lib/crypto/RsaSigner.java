package com.brivovia.payment.lib.crypto;

import com.brivovia.payment.lib.logger.Logs;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * SHA1withRSA over the UTF-8 bytes of a string. Keys are Base64 (private: PKCS#8, public: X.509);
 * signatures are Base64 without line breaks.
 */
public class RsaSigner {
    private static final String TAG = "RsaSigner";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    /** The Base64 signature of content, or null when the key or content is unusable. */
    public static String sign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            Logs.w(TAG, "sign failed: " + e);
            return null;
        }
    }

    /** True only when sign is content's signature under publicKey; false on any error. */
    public static boolean verify(String content, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            Logs.w(TAG, "verify failed: " + e);
            return false;
        }
    }
}
