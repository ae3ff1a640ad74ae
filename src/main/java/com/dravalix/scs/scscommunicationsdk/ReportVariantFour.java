/*
 * Stateless ReportBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ReportVariantFour extends ReportBase {

    public static final ReportVariantFour instance = new ReportVariantFour();
}
