/*
 * Stateless ParamBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ParamVariantThree extends ParamBase {

    public static final ParamVariantThree instance = new ParamVariantThree();
}
