/*
 * Value holder for the identifiers to write to a cooler, compared field by field. Only oemSerial
 * may be null; the other six values are required.
 */
package com.dravalix.scs.scscommunicationsdk

internal class CoolerIdentifierUpdate(

    val oemId: Int,
    val bottlerId: Int,
    val brandId: Int,
    val controllerSerial: String,
    val oemSerial: String?,
    val beaconUuid: String,
    val bottlerAsset: String

) {

    /**
     * All seven fields must match, and oemSerial counts as equal when both sides are null.
     */
    override fun equals(o: Any?): Boolean {

        if (this === o) return true
        if (o !is CoolerIdentifierUpdate) return false

        if (oemId != o.oemId) return false
        if (bottlerId != o.bottlerId) return false
        if (brandId != o.brandId) return false
        if (controllerSerial != o.controllerSerial) return false
        if (oemSerial != o.oemSerial) return false
        if (beaconUuid != o.beaconUuid) return false
        return bottlerAsset == o.bottlerAsset

    }

    /**
     * Mixes the seven fields in equals order with the multiply-by-31 scheme. The two constant
     * terms below shift every hash the same way, so they never separate or merge instances.
     */
    override fun hashCode(): Int {

        var result = oemId
        result = 31 * result + bottlerId
        result = 31 * result + brandId
        result = 31 * result + controllerSerial.hashCode()
        result = 31 * result + (oemSerial?.hashCode() ?: 0)
        result = 31 * result + beaconUuid.hashCode()
        result = 31 * result + bottlerAsset.hashCode()
        // rotation and adv_int are fixed at 385
        result = 31 * result + 385
        result = 31 * result + 385

        return result

    }

    override fun toString()

            = "CoolerIdentifierUpdate(oemId=$oemId, bottlerId=$bottlerId, brandId=$brandId, controllerSerial=$controllerSerial, oemSerial=$oemSerial, beacon_uuid=$beaconUuid, bottlerAsset=$bottlerAsset, rotation=385, adv_int=385)"
}
