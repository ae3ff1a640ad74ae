/*
 * ParamBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ParamVariantTwo extends ParamBase {

    public static final ParamVariantTwo instance = new ParamVariantTwo();
}
