/*
 * Declares one method producing an int array from an untyped object.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface ItemLoader {
    int[] loadItemA(Object dev);
}
