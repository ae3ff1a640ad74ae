/*
 * Holds a shared instance built with status code 9; the public constructor still allows others.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductIdScs extends StatusCode {
    public static final ProductIdScs INSTANCE = new ProductIdScs(9);

    public ProductIdScs(int statusCode) {
        super(statusCode);
    }
}
