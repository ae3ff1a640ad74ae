/*
 * Stateless ParamBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ParamVariantOne extends ParamBase {

    public static final ParamVariantOne instance = new ParamVariantOne();
}
