/*
 * Stateless ResponseBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantSix extends ResponseBase {

    public static final ResponseVariantSix instance = new ResponseVariantSix();
}
