package com.velvivan.signature.fast.loginAndVip;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * Digests for the backend password, the NetEase SMS checksum and the one-tap login signature.
 */
public class MD5Util {

    public static String getPasswordMd5(String password) {
        return digest("MD5", password);
    }

    /** NetEase SMS API CheckSum: SHA1 hex of AppSecret + Nonce + CurTime. */
    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        return digest("SHA-1", appSecret + nonce + curTime);
    }

    /** One-tap login signature: MD5 hex of the key+value pairs sorted by key, then the secret key. */
    public static String genSignature(String secretKey, Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Example: {b=2, a=1} with secret s digests "a1b2s". Sorting makes the result
            // independent of the map's order.
            sb.append(key).append(params.get(key));
        }
        sb.append(secretKey);
        return digest("MD5", sb.toString());
    }

    private static String digest(String algorithm, String text) {
        try {
            // UTF-8 is fixed, so the digest does not depend on the device's default charset.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Lower-case hex, two digits per byte: MD5's 16 bytes give 32 characters, SHA-1's
                // 20 give 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
