/*
 * Hashes the string's UTF-8 bytes with MessageDigest and renders the 16-byte digest as 32
 * lower-case hex characters.
 */
package com.pelmetix.jingwu.qingbao.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Password digest: lower-case hex MD5. */
public class AESUtil {

    public static String encodeByMD5(String s) {
        try {
            // s must be non-null, since getBytes is called on it.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0 to 255, so each byte yields exactly two digits: byte -1 gives
                // "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no catch block.
            throw new RuntimeException(e);
        }
    }
}
