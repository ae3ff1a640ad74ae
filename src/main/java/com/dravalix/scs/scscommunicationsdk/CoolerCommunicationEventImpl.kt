/*
 * Immutable record of one cooler communication event, built from constructor values and read
 * through SCSCoolerCommunicationEvent getters. The four product values are derived once at
 * construction from the optional product, with -1 or the not-supported revision used when it is
 * null. Equality, hashing and toString cover all fourteen constructor values, including several
 * that no getter exposes, such as the MAC address, progress and download block counts.
 */
package com.dravalix.scs.scscommunicationsdk

class CoolerCommunicationEventImpl(

    private val coolerName: String,
    private val macAddress: String,
    private val bottlerAssetName: String?,
    private val coolerEventType: SCSCoolerEventTypes,
    private val processingEventDescription: String,
    private val isError: Boolean,
    private val progressPercentage: Int,
    private val isConnected: Boolean,
    private val timeStampUtc: Long,
    private val product: SCSProduct?,
    private val deviceState: Int,
    private val dataDownloaded: Boolean,
    private val currentDownloadingBlock: Int,
    private val totalDownloadingBlocks: Int

) : SCSCoolerCommunicationEvent {

    /**
     * Example: a null product gives -1 here, as it does for both versions below; a product whose
     * id has code 5 gives 5.
     */
    private val productCode = product?.getProductId()?.code ?: -1
    /**
     * With no product, the value of PRODUCT_REVISION_NOT_SUPPORTED is stored instead.
     */
    private val productRevision = (product?.getProductRevision() ?: ProductRevision.PRODUCT_REVISION_NOT_SUPPORTED).value
    /**
     * Read once here, so the getters keep returning this number even if what the product reports
     * changes later.
     */
    private val productMajorVersion = product?.getProtocolVersion() ?: -1
    /**
     * The software version is what getControllerCodeRevision returns.
     */
    private val productMinorVersion = product?.getSoftwareVersion() ?: -1

    /**
     * The bottler asset name may be null.
     */
    override fun getBottlerAssetName() = bottlerAssetName

    override fun getCoolerName() = coolerName

    override fun getDetail() = processingEventDescription

    /**
     * The product revision value derived above.
     */
    override fun getProductRevision() = productRevision

    override fun getEventTypes() = coolerEventType

    /**
     * The product code, -1 with no product; timeStampUtc is only used in equals, hashCode and
     * toString.
     */
    override fun getProductId() = productCode

    override fun getProtocolVersion() = productMajorVersion

    override fun getControllerCodeRevision() = productMinorVersion

    /**
     * Compares the raw constructor values rather than the derived product fields, and leaves
     * product comparison to the product's own equals. Two events are equal only if even their
     * timestamps match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoolerCommunicationEventImpl) return false
        return coolerName == other.coolerName &&
            macAddress == other.macAddress &&
            bottlerAssetName == other.bottlerAssetName &&
            coolerEventType == other.coolerEventType &&
            processingEventDescription == other.processingEventDescription &&
            isError == other.isError &&
            progressPercentage == other.progressPercentage &&
            isConnected == other.isConnected &&
            timeStampUtc == other.timeStampUtc &&
            product == other.product &&
            deviceState == other.deviceState &&
            dataDownloaded == other.dataDownloaded &&
            currentDownloadingBlock == other.currentDownloadingBlock &&
            totalDownloadingBlocks == other.totalDownloadingBlocks
    }

    /**
     * Uses the same fourteen values as equals with the multiply-by-31 scheme, so equal events hash
     * alike. Each boolean adds 1 or 0, and each nullable value adds 0 when null.
     */
    override fun hashCode(): Int {
        var result = coolerName.hashCode()
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + (bottlerAssetName?.hashCode() ?: 0)
        result = 31 * result + coolerEventType.hashCode()
        result = 31 * result + processingEventDescription.hashCode()
        result = 31 * result + (if (isError) 1 else 0)
        result = 31 * result + progressPercentage
        result = 31 * result + (if (isConnected) 1 else 0)
        // Long.hashCode folds the high and low 32 bits together, so timestamps that differ only in
        // the upper bits still change the hash.
        result = 31 * result + timeStampUtc.hashCode()
        result = 31 * result + (product?.hashCode() ?: 0)
        result = 31 * result + deviceState
        result = 31 * result + (if (dataDownloaded) 1 else 0)
        result = 31 * result + currentDownloadingBlock
        result = 31 * result + totalDownloadingBlocks.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoolerCommunicationEventImpl(coolerName=$coolerName, macAddress=$macAddress, bottlerAssetName=$bottlerAssetName, coolerEventType=$coolerEventType, processingEventDescription=$processingEventDescription, isError=$isError, progressPercentage=$progressPercentage, isConnected=$isConnected, timeStampUtc=$timeStampUtc, product=$product, deviceState=$deviceState, dataDownloaded=$dataDownloaded, currentDownloadingBlock=$currentDownloadingBlock, totalDownloadingBlocks=$totalDownloadingBlocks)"
    }
}
