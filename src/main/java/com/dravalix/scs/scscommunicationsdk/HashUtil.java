package com.dravalix.scs.scscommunicationsdk;

public abstract class HashUtil {
    /**
     * Forwards the arguments to a.f, reordered as start, length, then the string.
     */
    public static int computeHash(String s, int start, int length) {
        return android.support.v4.media.session.a_2.f(start, length, s);
    }
}
