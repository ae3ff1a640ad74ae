/*
 * ReportBase subtype without state, shared through the eagerly built instance field.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class ReportVariantThree extends ReportBase {

    public static final ReportVariantThree instance = new ReportVariantThree();
}
