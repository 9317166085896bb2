/*
 * Digests the UTF-8 bytes of a string with SHA-1, and turns a missing algorithm into an unchecked
 * error.
 */
package com.welsatec.metrobeijing.f;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * SHA1，40 位小写十六进制
     */
    public static String SHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative, and the 040 width restores leading zeros
            // that BigInteger drops.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
