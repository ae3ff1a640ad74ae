package com.dravalix.scs.scscommunicationsdk

/**
 * A cooler's beacon settings, as read from the cooler.
 */
interface SCSBeaconConfiguration {
    val coolerName: String
    val bottlerAssetName: String
    val beaconUuid: String
    val beaconFlags: Int
    /**
     * A Byte is signed, so the range is -128 to 127.
     */
    val txPower: Byte
    val advertisingInterval: Int
    val rotationInterval: Int
    val beaconMajor: Int
    val beaconMinor: Int
    val eddystoneNamespace: String
    val eddystoneInstance: String
    val eddystoneUrl: String
}
