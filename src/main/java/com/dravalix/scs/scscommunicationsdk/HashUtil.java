/*
 * Hashes length characters of s from index start; start 2, length 3 on "abcdef" hashes "cde".
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class HashUtil {
    public static int computeHash(String s, int start, int length) {
        return s.substring(start, start + length).hashCode();
    }
}
