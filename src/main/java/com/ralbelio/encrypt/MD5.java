/*
 * Both digest paths end in toHex, which writes two hex digits per byte. The string path hashes the
 * bytes in one call. The file path streams the file through the digest in 8 KB chunks, so a large
 * file is never held whole. A missing algorithm or charset becomes an unchecked exception, while
 * any read failure yields null.
 */
package com.ralbelio.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits: of a string's UTF-8 bytes (passwords) and of a file's
 * content (upload checks).
 */
public final class MD5 {

    /**
     * Only static methods exist, so instances are blocked.
     */
    private MD5() {
    }

    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so failing to find them is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** @return the digest of the file, or null when it cannot be read */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                // finally closes the stream also when a read fails, and that IOException then
                // reaches the null return below.
                in.close();
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            // A missing file, an unreadable file and a failing read all end here.
            return null;
        }
    }

    public static String getFileMD5(String path) {
        return getFileMD5(new File(path));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, so each nibble is masked with 0xf. Byte 0xAB
            // gives 'a' then 'b'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
