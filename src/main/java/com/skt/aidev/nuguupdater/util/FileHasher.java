/*
 * Streams a file through a MessageDigest of the named algorithm in 8192-byte chunks and renders
 * the digest as hex text.
 */
package com.skt.aidev.nuguupdater.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {

    /**
     * Lowercase hex digest of the file, or null when it can't be read or the algorithm is unknown.
     */
    public static String computeChecksum(File file, String algorithm) {
        try (InputStream input = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The %02x format keeps leading zeros, so each byte is always two characters and a
                // SHA-256 digest gives 64.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
