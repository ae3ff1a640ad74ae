/*
 * Stateless ResponseBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ResponseVariantFour extends ResponseBase {

    public static final ResponseVariantFour instance = new ResponseVariantFour();
}
