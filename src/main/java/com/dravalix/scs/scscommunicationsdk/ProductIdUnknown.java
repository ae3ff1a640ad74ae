/*
 * Holds a shared instance built through StatusCode's no-argument constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductIdUnknown extends StatusCode {
    public static final ProductIdUnknown INSTANCE = new ProductIdUnknown();
}
