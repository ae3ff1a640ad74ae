/*
 * Holds a shared instance built with status code 39 through StatusCode's constructor; the public
 * constructor still allows other instances.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ProductIdFreezer extends StatusCode {
    public static final ProductIdFreezer INSTANCE = new ProductIdFreezer(39);

    public ProductIdFreezer(int statusCode) {
        super(statusCode);
    }
}
