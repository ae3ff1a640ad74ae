/*
 * Folds a part's hash into a running hash as current times 31 plus part, wrapping silently on int
 * overflow.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class HashUtils {
    public static int combineHash(int currentHash, int newPartHash) {
        return currentHash * 31 + newPartHash;
    }
}
