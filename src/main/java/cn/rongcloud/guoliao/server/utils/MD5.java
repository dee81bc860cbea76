/*
 * Turns a string into the 32-character lowercase hex form of its MD5 digest.
 */
package cn.rongcloud.guoliao.server.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** Lowercase hex MD5 of the UTF-8 bytes of the text. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Writes each byte as its high nibble and then its low nibble; masking with 0xf
                // undoes sign extension, so byte -1 (0xFF) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
