package com.dravalix.scs.scscommunicationsdk

/**
 * True only for SCS products whose firmware version is below 0x500.
 */
class LegacyProductCheck(val device: CoolerImpl) : () -> Boolean {
    override fun invoke() = device.coolerInfo().productId() == ProductId.PRODUCT_ID_SCS
            && device.coolerInfo().firmwareVersion < 0x500
}
