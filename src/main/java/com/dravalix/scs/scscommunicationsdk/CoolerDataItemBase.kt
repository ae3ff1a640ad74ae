package com.dravalix.scs.scscommunicationsdk

/**
 * Base class for {@link SCSCoolerDataItem} instances.
 */
internal abstract class CoolerDataItemBase(id: String, displayName: String, units: String) : SCSCoolerDataItem
