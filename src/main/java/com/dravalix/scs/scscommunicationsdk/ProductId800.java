/*
 * Holds a shared instance built with status code 23; the public constructor still allows others.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductId800 extends StatusCode {
    public static final ProductId800 INSTANCE = new ProductId800(23);

    public ProductId800(int statusCode) {
        super(statusCode);
    }
}
