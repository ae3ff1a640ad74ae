/*
 * Stateless ResponseBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantFive extends ResponseBase {

    public static final ResponseVariantFive instance = new ResponseVariantFive();
}
