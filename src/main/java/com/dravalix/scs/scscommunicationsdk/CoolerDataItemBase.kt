package com.dravalix.scs.scscommunicationsdk

/**
 * Base class for {@link SCSCoolerDataItem} instances.
 */
abstract class CoolerDataItemBase(override val id: String, override val displayName: String, override val units: String) : SCSCoolerDataItem
