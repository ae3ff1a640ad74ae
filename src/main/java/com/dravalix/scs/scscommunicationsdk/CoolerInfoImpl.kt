/*
 * Holds one read-only snapshot of the values a cooler reports, and exposes each constructor value
 * as an SCSCoolerInfo property; hardwareId and alarmDescription are extra values outside that
 * interface. equals and hashCode cover the same thirty-one values, so equal snapshots hash alike
 * and can serve as map keys or set members. toString turns the snapshot into a multi-line report,
 * choosing between the alarm code and the status flags by protocol version. No member changes
 * state, so calls can come in any order.
 */
package com.dravalix.scs.scscommunicationsdk

/**
 * Every value is a val fixed at construction; bottlerAssetName and alarmDescription are the only
 * nullable ones.
 */
class CoolerInfoImpl(
    override val address: String, override val averageAmbientTemperature: Int, override val name: String,
    override val rssi: Int, override val statusFlags: Int, override val alarmCode: Int,
    override val lastCoolerEventRawTimestamp: Long, override val connectionStartTimestamp: Long,
    override val downloadStartTimestamp: Long, override val controllerCodeRevision: Int,
    override val otaCodeRevision: Int, override val highSideCodeRevision: Int, override val protocolVersion: Int,
    override val oemSerialNumber: String, override val bottlerAssetName: String?, override val modelName: String,
    override val doorSensorPort: Int, override val motionSensorPort: Int, override val totalOperatingHours: Long,
    override val totalTimeSpentOutsideVoltageRange: Long, override val totalVoltageSurgeEvents: Int,
    override val totalCompressorStarts: Long, override val totalCompressorRunHours: Long,
    override val averageCompressorOutletTemperature: Int, override val totalDoorOpenings: Long,
    override val productId: Int, override val productRev: Int, val hardwareId: Int,
    override val temperature: Double, val alarmDescription: String?, override val temperatureUnit: String
) : SCSCoolerInfo {
    // The bottler asset name, or the cooler name when no asset name is set
    override val displayName: String?
        get() = if (bottlerAssetName.isNullOrEmpty()) name else bottlerAssetName

    /**
     * Two snapshots are equal only when every constructor value matches; the derived displayName
     * is not compared.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CoolerInfoImpl) return false

        // String fields use ==, which handles null on either side. Temperature uses
        // Double.compareTo, so NaN equals NaN and 0.0 differs from -0.0, which matches how
        // Double.hashCode treats those values below.
        return address == o.address
                && averageAmbientTemperature == o.averageAmbientTemperature
                && name == o.name
                && rssi == o.rssi
                && statusFlags == o.statusFlags
                && alarmCode == o.alarmCode
                && lastCoolerEventRawTimestamp == o.lastCoolerEventRawTimestamp
                && connectionStartTimestamp == o.connectionStartTimestamp
                && downloadStartTimestamp == o.downloadStartTimestamp
                && controllerCodeRevision == o.controllerCodeRevision
                && otaCodeRevision == o.otaCodeRevision
                && highSideCodeRevision == o.highSideCodeRevision
                && protocolVersion == o.protocolVersion
                && oemSerialNumber == o.oemSerialNumber
                && bottlerAssetName == o.bottlerAssetName
                && modelName == o.modelName
                && doorSensorPort == o.doorSensorPort
                && motionSensorPort == o.motionSensorPort
                && totalOperatingHours == o.totalOperatingHours
                && totalTimeSpentOutsideVoltageRange == o.totalTimeSpentOutsideVoltageRange
                && totalVoltageSurgeEvents == o.totalVoltageSurgeEvents
                && totalCompressorStarts == o.totalCompressorStarts
                && totalCompressorRunHours == o.totalCompressorRunHours
                && averageCompressorOutletTemperature == o.averageCompressorOutletTemperature
                && totalDoorOpenings == o.totalDoorOpenings
                && productId == o.productId
                && productRev == o.productRev
                && hardwareId == o.hardwareId
                && temperature.compareTo(o.temperature) == 0
                && alarmDescription == o.alarmDescription
                && temperatureUnit == o.temperatureUnit
    }

    /**
     * Builds a polynomial hash with multiplier 31 over the values equals compares, in declaration
     * order, so equal snapshots always produce equal hashes; Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + averageAmbientTemperature
        result = 31 * result + name.hashCode()
        result = 31 * result + rssi
        result = 31 * result + statusFlags
        result = 31 * result + alarmCode
        // Long.hashCode XORs the upper and lower 32 bits, so a timestamp of 1L shl 32 hashes the
        // same as 1L.
        result = 31 * result + lastCoolerEventRawTimestamp.hashCode()
        result = 31 * result + connectionStartTimestamp.hashCode()
        result = 31 * result + downloadStartTimestamp.hashCode()
        result = 31 * result + controllerCodeRevision
        result = 31 * result + otaCodeRevision
        result = 31 * result + highSideCodeRevision
        result = 31 * result + protocolVersion
        result = 31 * result + oemSerialNumber.hashCode()
        // A null asset name contributes 0 instead of throwing.
        result = 31 * result + (bottlerAssetName?.hashCode() ?: 0)
        result = 31 * result + modelName.hashCode()
        result = 31 * result + doorSensorPort
        result = 31 * result + motionSensorPort
        result = 31 * result + totalOperatingHours.hashCode()
        result = 31 * result + totalTimeSpentOutsideVoltageRange.hashCode()
        result = 31 * result + totalVoltageSurgeEvents
        result = 31 * result + totalCompressorStarts.hashCode()
        result = 31 * result + totalCompressorRunHours.hashCode()
        result = 31 * result + averageCompressorOutletTemperature
        result = 31 * result + totalDoorOpenings.hashCode()
        result = 31 * result + productId
        result = 31 * result + productRev
        result = 31 * result + hardwareId
        // Double.hashCode works from the value's bit pattern, consistent with the compareTo check
        // in equals.
        result = 31 * result + temperature.hashCode()
        // The marketing mode is not stored and always hashes as 0
        result = 31 * result
        result = 31 * result + (alarmDescription?.hashCode() ?: 0)
        result = 31 * result + temperatureUnit.hashCode()
        return result
    }

    override fun toString(): String {
        // The platform line separator ends every entry except the last, so the report has no
        // trailing newline.
        val separator = System.getProperty("line.separator")
        val infoBuilder = StringBuilder()
        infoBuilder.append("Name=").append(name).append(separator)
        // From the alarm-code protocol threshold upward, the report shows the alarm code followed
        // by a space and its description; older protocols show the raw status flags instead. A
        // null description is appended as the text null, which is how StringBuilder treats null
        // strings.
        if (protocolVersion >= ProtocolConstants.PROTOCOL_VERSION_13_STATUS_IS_ALARM_CODE) {
            infoBuilder.append("AlarmCode=").append(alarmCode).append(" ").append(alarmDescription)
        } else {
            infoBuilder.append("Status=").append(statusFlags)
        }
        // Later entries follow the alphabetical order of their labels, except that HardwareId
        // comes after ProductRev. MarketingMode is always written with an empty value.
        // LastCoolerTemperature uses %s formatting, so 4.5 with unit C prints as 4.5 C.
        infoBuilder.append(separator).append("Address=").append(address).append(separator)
            .append("AverageAmbientTemperature=").append(averageAmbientTemperature).append(separator)
            .append("AverageCompressorOutletTemperature=").append(averageCompressorOutletTemperature).append(separator)
            .append("BottlerAssetName=").append(bottlerAssetName).append(separator)
            .append("ConnectionStartTimestamp=").append(connectionStartTimestamp).append(separator)
            .append("ControllerCodeRevision=").append(controllerCodeRevision).append(separator)
            .append("DoorSensorPort=").append(doorSensorPort).append(separator)
            .append("DownloadStartTimestamp=").append(downloadStartTimestamp).append(separator)
            .append("HighSideCodeRevision=").append(highSideCodeRevision).append(separator)
            .append("LastCoolerEventRawTimestamp=").append(lastCoolerEventRawTimestamp).append(separator)
            .append("LastCoolerTemperature=").append(String.format("%s %s", temperature, temperatureUnit)).append(separator)
            .append("MarketingMode=").append(separator)
            .append("ModelName=").append(modelName).append(separator)
            .append("MotionSensorPort=").append(motionSensorPort).append(separator)
            .append("OemSerialNumber=").append(oemSerialNumber).append(separator)
            .append("OtaCodeRevision=").append(otaCodeRevision).append(separator)
            .append("ProductId=").append(productId).append(separator)
            .append("ProductRev=").append(productRev).append(separator)
            .append("HardwareId=").append(hardwareId).append(separator)
            .append("ProtocolVersion=").append(protocolVersion).append(separator)
            .append("Rssi=").append(rssi).append(separator)
            .append("TotalCompressorRunHours=").append(totalCompressorRunHours).append(separator)
            .append("TotalCompressorStarts=").append(totalCompressorStarts).append(separator)
            .append("TotalDoorOpenings=").append(totalDoorOpenings).append(separator)
            .append("TotalOperatingHours=").append(totalOperatingHours).append(separator)
            .append("TotalTimeSpentOutsideVoltageRange=").append(totalTimeSpentOutsideVoltageRange).append(separator)
            .append("TotalVoltageSurgeEvents=").append(totalVoltageSurgeEvents)
        return infoBuilder.toString()
    }
}
