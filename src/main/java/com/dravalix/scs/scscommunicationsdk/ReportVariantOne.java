/*
 * Stateless ReportBase subtype; instance is created once when the class loads.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ReportVariantOne extends ReportBase {

    public static final ReportVariantOne instance = new ReportVariantOne();
}
