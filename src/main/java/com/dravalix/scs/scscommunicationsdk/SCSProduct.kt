/*
 * Parses a product descriptor byte array into protocol, software, firmware and hardware versions,
 * product id and revision, firmware variant and a legacy-protocol flag. Values are read with
 * BinaryUtils.readUInt16LE at fixed offsets, and some are read only from certain protocol versions
 * up. The id and revision getters report "not supported" for Monitor products and the Lancer
 * sample revision when the matching support flag is off. equals and hashCode compare the byte
 * array by content rather than by reference.
 */
package com.dravalix.scs.scscommunicationsdk

import timber.log.Timber

data class SCSProduct(
    private val data: ByteArray,
	private val supportMonitor: Boolean,
	private val supportLancer: Boolean,
    private val supportMonitorFastMode: Boolean
) {

    private val protocolVersion = BinaryUtils.readUInt16LE(data, 5)

    private val softwareVersion = BinaryUtils.readUInt16LE(data, 7)

    val firmwareVersion = BinaryUtils.readUInt16LE(data, 9)

    /**
     * Protocol versions below 11 carry no hardware version, so it stays 0.
     */
    private val hardwareVersion =
        if (protocolVersion >= 11)
            BinaryUtils.readUInt16LE(data, 11)
        else
            0

    // product ID and revision, present from protocol version 12
    val productIdValue =
        if (protocolVersion >= ProtocolConstants.PROTOCOL_VERSION_12)
            BinaryUtils.readUInt16LE(data, 13)
        else
            0

    /**
     * The product word splits into a high byte for the id and a low byte for the revision; for
     * example, 0x0A03 gives id 10 and revision 3, and 0 is used before protocol 12.
     */
    val productRevValue = productIdValue and 0xFF
    val productIdVal = productIdValue shr 8

    private var productId: ProductId? = null
    private var productRevision: ProductRevision? = null
    /**
     * Variant is byte 17 when data has more than 17 bytes, softwareVersion is at least 4000 and
     * that byte is non-zero; otherwise it is 1, so software 3999 always gives 1.
     */
    private val variant: Int

    /**
     * Filled in init with the fixed command codes 2, 3, 6 and 7.
     */
    private val commandTypes = ArrayList<Int>()
    private val rawProductId: Int = productIdVal // raw product values
    private val rawProductRev: Int = productRevValue

    private val legacyProtocol: Boolean

    init {
        if (protocolVersion >= ProtocolConstants.PROTOCOL_VERSION_12) {
            Timber.d("in SCSProduct.init: productID: ${productId}, productRev: ${productRevision}, protocolVersion: $protocolVersion")
			
        }
		
        // An id missing from valueMap becomes PRODUCT_ID_NOT_SUPPORTED, so productId is never null
        // after this line.
        productId = ProductId.valueMap().get(productIdVal)
        if (productId == null) {
            productId = ProductId.PRODUCT_ID_NOT_SUPPORTED
        }

        // The revision comes from the resolved id's revisionFor using the low byte.
        productRevision = productId?.revisionFor(productRevValue)

        // Variant of SCS firmware
        variant = if (data.size > 17 && softwareVersion >= 4000 && data[17].toInt() != 0) data[17].toInt() else 1

        // Command support.
        commandTypes.add(2)
        commandTypes.add(3)
        commandTypes.add(6)
        commandTypes.add(7)

        // Determine protocol support
        legacyProtocol = when (productId) {
            // hard-coded legacy products by ID
            ProductId.PRODUCT_ID_NOT_SUPPORTED, ProductId.PRODUCT_ID_NOT_SET, ProductId.PRODUCT_ID_CLICK -> {
                // Unsupported, unset and CLICK products are legacy whatever the protocol version.
                true
            }
            ProductId.PRODUCT_ID_SCS_NO_DISPLAY, ProductId.PRODUCT_ID_SCS_BLACK, ProductId.PRODUCT_ID_SCS_FREEZER, ProductId.PRODUCT_ID_SCS_800, ProductId.PRODUCT_ID_SCS,
            ProductId.PRODUCT_ID_AT, ProductId.PRODUCT_ID_CHAMPION, ProductId.PRODUCT_DIET_CHAMPION, ProductId.PRODUCT_ID_CLASSIC_SCS,
            ProductId.PRODUCT_ID_DIET_CLASSIC_SCS, ProductId.PRODUCT_ID_LANCER, ProductId.PRODUCT_ID_CLICK_LANCER -> {
                // These products are legacy only below protocol 30; for example, 29 gives true and
                // 30 gives false.
                protocolVersion < 30
            }
            // Monitor products are never legacy.
            ProductId.PRODUCT_ID_MONITOR -> false
            null -> {
                throw NoWhenBranchMatchedException()
            }
        }
    }

    fun getSoftwareVersion(): Int {
        return softwareVersion
    }
	
    fun getVariant(): Int {
        return variant
    }

	//Returns PRODUCT_ID_NOT_SUPPORTED for a MONITOR product when monitor support is off
    fun getProductId(): ProductId? {
        // Only the returned value changes; the stored id stays MONITOR, and equals and hashCode
        // use the stored one.
        if (productId == ProductId.PRODUCT_ID_MONITOR && !supportMonitor) {
            return ProductId.PRODUCT_ID_NOT_SUPPORTED
        } else {
            return productId
        }
    }
    
	//Returns PRODUCT_REVISION_NOT_SUPPORTED for a CLICK_LANCER_SAMPLE revision when Lancer support is off
    fun getProductRevision(): ProductRevision? {
        if (productRevision == ProductRevision.PRODUCT_REVISION_CLICK_LANCER_SAMPLE &&
            supportLancer != true) {
            return ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED
        } else {
            return productRevision
        }
    }

    fun getProtocolVersion(): Int {
        return protocolVersion
    }

    fun getLegacyProtocol(): Boolean {
        return legacyProtocol
    }

    /**
     * Written by hand so that data is compared with contentEquals, which data-class equality would
     * not do for an array.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SCSProduct
        if (!data.contentEquals(other.data)) return false
        if (supportMonitor != other.supportMonitor) return false
        if (supportLancer != other.supportLancer) return false
        if (protocolVersion != other.protocolVersion) return false
        if (softwareVersion != other.softwareVersion) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (productId != other.productId) return false
        if (productRevision != other.productRevision) return false
        if (variant != other.variant) return false
        if (commandTypes != other.commandTypes) return false
        return legacyProtocol == other.legacyProtocol
    }

    /**
     * Uses the same fields as equals, including the array content hash, so equal products give
     * equal hash codes.
     */
    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + supportMonitor.hashCode()
        result = 31 * result + supportLancer.hashCode()
        result = 31 * result + protocolVersion
        result = 31 * result + softwareVersion
        result = 31 * result + firmwareVersion
        result = 31 * result + hardwareVersion
        result = 31 * result + productId.hashCode()
        result = 31 * result + productRevision.hashCode()
        result = 31 * result + variant
        result = 31 * result + commandTypes.hashCode()
        result = 31 * result + legacyProtocol.hashCode()
        return result
    }

}
