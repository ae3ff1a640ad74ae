/*
 * Stand-in for the Nexo vendor SDK's hash helper (no registry serves it): md5AsInt is the first
 * four bytes of the MD5 of the text (UTF-8), big-endian. Only the member called.
 */
package com.dordelix.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    private HashUtils() {
    }

    public static int md5AsInt(String text) {
        try {
            return ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).getInt();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
