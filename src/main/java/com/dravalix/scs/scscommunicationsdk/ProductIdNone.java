/*
 * Holds a shared instance built through StatusCode's no-argument constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductIdNone extends StatusCode {
    public static final ProductIdNone INSTANCE = new ProductIdNone();
}
