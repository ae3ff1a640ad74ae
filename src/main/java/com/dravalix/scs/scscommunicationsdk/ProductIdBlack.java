/*
 * Holds a shared instance built through StatusCode's no-argument constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductIdBlack extends StatusCode {
    public static final ProductIdBlack INSTANCE = new ProductIdBlack();
}
