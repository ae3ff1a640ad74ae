/*
 * Stateless ResponseBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantThree extends ResponseBase {

    public static final ResponseVariantThree instance = new ResponseVariantThree();
}
