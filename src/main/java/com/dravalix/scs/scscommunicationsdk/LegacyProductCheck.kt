/*
 * Returns true only for a PRODUCT_ID_SCS product whose firmwareVersion is below 0x500.
 */
package com.dravalix.scs.scscommunicationsdk

internal class LegacyProductCheck(val device: CoolerImpl) : () -> Boolean {
    override fun invoke() = device.product.getProductId() == ProductId.PRODUCT_ID_SCS
            && device.product.firmwareVersion < 0x500
}
