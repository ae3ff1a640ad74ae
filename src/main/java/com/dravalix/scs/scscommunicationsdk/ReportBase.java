/*
 * Abstract root with no members, extended by each ReportVariant class.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ReportBase {
}
