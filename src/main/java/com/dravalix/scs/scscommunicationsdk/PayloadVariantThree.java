/*
 * Stateless PayloadBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class PayloadVariantThree extends PayloadBase {

    public static final PayloadVariantThree instance = new PayloadVariantThree();
}
