/*
 * ResponseBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantOne extends ResponseBase {

    public static final ResponseVariantOne instance = new ResponseVariantOne();
}
