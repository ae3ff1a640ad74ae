/*
 * Stateless ReportBase subtype exposing one eagerly built shared object as instance.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ReportVariantTwo extends ReportBase {

    public static final ReportVariantTwo instance = new ReportVariantTwo();
}
