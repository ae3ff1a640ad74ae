package com.dravalix.scs.scscommunicationsdk

/**
 * Implementation for BeaconConfiguration.
 */
internal class BeaconConfigurationImpl(builder: SCSBeaconConfigurationBuilder): SCSBeaconConfiguration {

    /**
     * Cooler Name for this beacon
     */
    override val coolerName: String = builder.name ?: ""

    /**
     * Bottler Asset Name for this beacon
     */
    override val bottlerAssetName: String = builder.bottlerAssetName ?: ""

    /**
     * Beacon Uuid for this beacon
     */
    override val beaconUuid: String = builder.beaconUuid

    /**
     * Flags set on beacon
     */
    override val beaconFlags: Int = builder.flags.toInt()

    /**
     * Tx Power for this beacon
     */
    override val txPower: Byte = builder.txPower.toByte()

    /**
     * Advertising Interval for this Beacon
     */
    override val advertisingInterval: Int = builder.interval

    /**
     * Rotation Interval for this Beacon
     */
    override val rotationInterval: Int = builder.rotationInterval

    /**
     * Low Power Beacon Rotation Interval
     */
    val lowPowerRotationInterval: Int? = builder.lowPowerRotationInterval

    /**
     * Major part of beacon
     */
    override val beaconMajor: Int = builder.major ?: 0

    /**
     * Minor part of beacon
     */
    override val beaconMinor: Int = builder.minor

    /**
     * Beacon Eddystone Namespace for Cooler Beacon
     */
    override val eddystoneNamespace: String = builder.eddystoneNamespace ?: ""

    /**
     * Beacon Eddystone Instance for Cooler Beacon
     */
    override val eddystoneInstance: String = builder.eddystoneInstance ?: ""

    /**
     * Beacon Eddystone Url for Cooler Beacon
     */
    override val eddystoneUrl : String = builder.url ?: ""

    /**
     * Builds one "Name=value" line per field, joined by the platform line separator. The last line
     * has no trailing separator. The output order is fixed here and differs from the declaration
     * order, with Uuid first.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        val newLine = System.getProperty("line.separator")
        sb.append("Beacon Uuid=")
            .append(beaconUuid).append(newLine)
        sb.append("Cooler Name=")
            .append(coolerName).append(newLine)
        sb.append("Bottler Asset Name=")
            .append(bottlerAssetName).append(newLine)
        sb.append("Beacon Major=")
            .append(beaconMajor).append(newLine)
        sb.append("Beacon Minor=")
            .append(beaconMinor).append(newLine)
        sb.append("Beacon Flags=")
            .append(beaconFlags).append(newLine)
        sb.append("Beacon Tx Power=")
            .append(txPower).append(newLine)
        sb.append("Beacon Advertising Interval=")
            .append(advertisingInterval).append(newLine)
        sb.append("Beacon Rotation Interval=")
            .append(rotationInterval).append(newLine)
        // lowPowerRotationInterval is the only nullable field. When it is null the text N\/A is
        // written, with a literal backslash, because the Kotlin escape yields a single backslash
        // character.
        sb.append("Beacon Low Power Advertising Rotation Interval=")
            .append(lowPowerRotationInterval ?: "N\\/A").append(newLine)
        sb.append("Beacon Eddystone Namespace=")
            .append(eddystoneNamespace).append(newLine)
        sb.append("Beacon Eddystone Instance=")
            .append(eddystoneInstance).append(newLine)
        sb.append("Beacon Eddystone Url=")
            .append(eddystoneUrl)
        return sb.toString()
    }
}
