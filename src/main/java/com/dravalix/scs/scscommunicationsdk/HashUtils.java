package com.dravalix.scs.scscommunicationsdk;

public abstract class HashUtils {
    /**
     * Folds a new hash part into a running hash using multiplier 31.
     */
    public static int combineHash(int currentHash, int newPartHash) {
        return android.support.v4.media.session.a_2.c(currentHash, newPartHash, 31);
    }
}
