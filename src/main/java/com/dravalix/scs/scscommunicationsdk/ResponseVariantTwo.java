/*
 * ResponseBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantTwo extends ResponseBase {

    public static final ResponseVariantTwo instance = new ResponseVariantTwo();
}
