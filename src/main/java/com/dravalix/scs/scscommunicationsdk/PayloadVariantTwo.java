/*
 * PayloadBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class PayloadVariantTwo extends PayloadBase {

    public static final PayloadVariantTwo instance = new PayloadVariantTwo();
}
